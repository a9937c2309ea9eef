package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_OCORRENCIA;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.dfe.Ocorrencia;
import br.com.zenmeren.model.support.Migravel;

import org.utils.core.dao.sync.aop.SyncContext;

/**
 * Classe utilitária para criação de ocorrências referentes a transições de status recebidas por meio de sincronização de DFe.<br>
 * Obs: Não deve ser usada durante a migração de DFe.
 */
public class NOcorrenciaDFeSinc extends AbstractNOcorrenciaDFe {

	/**
	 * Grava uma única ocorrência de acordo com o status do documento.
	 * 
	 * @param context {@link SyncContext} @see SyncContext
	 * @param doc Documento atual 
	 * @param docAlterado	Documento que originou a sincronização. Do mesmo tipo de documento
	 * @return Retorna uma ocorrência criada de acordo com o status do documento
	 */
	@Override
	public Ocorrencia gerarOcorrencias(SyncContext context, DFe doc, DocumentoDFe<? extends DFe> docAlterado) {
		Ocorrencia oco = null;
		// doc.getTipoEmissaoType() is only read when doc exists. On insert, no status-transition
		// check is made.
		if (doc == null || podeAtualizarStatus(doc, docAlterado.getDFe(), doc.getTipoEmissaoType(), false)) {
			STATUS_DFE status = docAlterado.getDFe().getStatusDFeType();
			TIPO_OCORRENCIA tipoOcorrencia = getTipoOcorrencia(status);
			// Without a context timestamp, no occurrence is created and null is returned.
			if (tipoOcorrencia != null && context.timestamp!=null) {
				oco = criarInstanciaOcorrencia(docAlterado.getChaveAcessoType().getModelo());
				oco.setChaveAcesso(docAlterado.getChaveAcesso());
				oco.setData(context.timestamp);
				preencheTipoMigracao(oco, Migravel.TIPO.SINCRONIZADO);
				// A new document emitted in contingency is recorded as the contingency activation.
				// This branch sets no description.
				if (doc==null && docAlterado.getTipoEmissaoType().isContingencia()) {
					oco.setTipoType(TIPO_OCORRENCIA.ACIONAMENTO_CONTINGENCIA);
				} else {
					oco.setTipoType(tipoOcorrencia);
					oco.setDescricao(tipoOcorrencia.getDescricao());
				}
				oco.setTipoAmbienteType(docAlterado.getTipoAmbienteType());
				oco.setUsuario(null);
				context.emanager.persist(oco);
				
			}
		}
		return oco;
	}

}
