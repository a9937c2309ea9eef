/*
 * Defines the sync layer's occurrence contract. Two overloads build an occurrence from the current
 * and incoming versions of either a document or an event, one builds it from an entry
 * registration, and one decides whether a status change is accepted.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.dfe.Ocorrencia;

import org.utils.core.dao.sync.aop.SyncContext;

public interface INOcorrenciaDFe
{
	Ocorrencia gerarOcorrencias(SyncContext context, DFe dfeAtual, DocumentoDFe<? extends DFe> documentoNovo);
	Ocorrencia gerarOcorrencias(SyncContext context, DocumentoEventoDFe<? extends EventoDFe> dfeEventoAtual, DocumentoEventoDFe<? extends EventoDFe> dfeEventoNovo);
	Ocorrencia gerarOcorrenciaRegistroEntrada(SyncContext context, DFe dfe);
	boolean podeAtualizarStatus(DFe dfeAtual, DFe dfeNovo, TIPO_EMISSAO tipoEmissao, boolean permiteAlteracaoStatusDFe);
}
