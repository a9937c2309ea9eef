package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.StatusImpressao;
import br.com.zenmeren.dfeholder.enums.TIPO_OCORRENCIA;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.dfe.Ocorrencia;
import br.com.zenmeren.model.support.Migravel;

import java.util.Date;

import javax.persistence.EntityManager;

import org.utils.core.dao.sync.aop.SyncContext;

/**
 * Classe utilitária para criação de ocorrências referentes a transições de status ocorridas durante migração de DFe.
 */
public class NOcorrenciaDFeMigr extends AbstractNOcorrenciaDFe {

	private static final int UM_SEGUNDO = 1000; // 1 segundo em milissegundos. Serve para dar um pequeno intervalo entre a criação de cada ocorrência.
	
	/**
	 * Grava as ocorrências referentes às mudanças de status do documento, desde que o documento seja inserido (doc=null), para as migrações.
	 * 
	 * @param context {@link SyncContext} @see SyncContext
	 * @param doc Documento atual 
	 * @param docAlterado Documento que originou a sincronização. Do mesmo tipo de documento
	 * @return sempre null
	 */
	@Override
	public Ocorrencia gerarOcorrencias(SyncContext context, DFe doc, DocumentoDFe<? extends DFe> docAlterado) {
		// Only a newly inserted document (no current version) gets its status history rebuilt.
		// Updates during migration record nothing, and this method returns null in every case.
		if (doc == null) {
			long timestamp;
			DFe docdfe = docAlterado.getDFe();
			// The processing date wins over the creation date. If neither is set, the timestamp
			// stays 0 and no occurrence is written.
			if (docdfe.getDataProcessamento() != null) {
				timestamp = docdfe.getDataProcessamento().getTime();
			} else if (docAlterado.getDataCriacao()!=null) {
				timestamp = docAlterado.getDataCriacao().getTime();
			} else {
				timestamp = 0L;
			}
			// A date exactly at epoch 0 is treated the same as a missing date.
			if (timestamp != 0L) {
				STATUS_DFE status = docdfe.getStatusDFeType();
				// The emission type, not the status, decides which backward chain is walked.
				if (docAlterado.getTipoEmissaoType().isContingencia()) {
					criarListaOcorrenciasContingencia(context.emanager, timestamp, docAlterado, status);
				} else { 
					criarListaOcorrencias(context.emanager, timestamp, docAlterado, status);
				}
			}
		}
		return null;
	}
	
	/**
	 * Gera a ocorrência somente para eventos registrados, usando a data de registro do evento como horário da ocorrência.
	 * As ocorrências de eventos não têm tratamento de contingência (ou seja, para todas é executado o mesmo algoritmo)
	 * 
	 * @param aContext Contexto
	 * @param docAtual Evento atual
	 * @param docAlterado Evento a ser atualizado
	 * @return Ocorrência gerada
	 */
	@Override
	public Ocorrencia gerarOcorrencias(SyncContext aContext, DocumentoEventoDFe<? extends EventoDFe> docAtual, DocumentoEventoDFe<? extends EventoDFe> docAlterado) {
		Ocorrencia oco = null;
		if (docAlterado.getEventoDFe().getCstatType().isEventoRegistrado()) {
			// The event's registration date replaces the context timestamp, so the occurrence is
			// dated when the event was registered. The other context fields are carried over
			// unchanged. A registered event must have a registration date here.
			SyncContext newContext = new SyncContext(aContext.emanager, aContext.action, aContext.originalType, docAlterado.getEventoDFe().getDataRegistroEvento().getTime(), aContext.data);
			oco = super.gerarOcorrencias(newContext, docAtual, docAlterado);
		}
		return oco;
	}

	/**
	 * Método recursivo que percorre, de trás para frente, os status pelos quais o documento passou até chegar ao status informado,
	 * cada um 1 segundo antes do anterior.<br><br>
	 * Exemplo: para um documento com status ENCERRADA são gravadas:<br><br>
	 * (1) Ocorrência de ENCERRADA<br>
	 * (2) Ocorrência de AUTORIZADA, 1 segundo antes de (1)<br><br>
	 * Os status seguintes (EM_PROCESSAMENTO_SEFAZ e NAO_PROCESSADA) não geram ocorrência gravada.
	 * 
	 * @param anEMManager EntityManager
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param status Status para geração de ocorrências
	 */
	private void criarListaOcorrencias(EntityManager anEMManager, long timestamp, DocumentoDFe<? extends DFe> docNFe, STATUS_DFE status) {
		// The recursion stops when the status maps to no occurrence type or falls in the default
		// branch. Each step is one second earlier even when nothing is persisted, so skipped
		// statuses leave gaps. Example: CANCELADA at 10:00:10 stores CANCELADA at 10:00:10,
		// IMPRESSO at 10:00:09 and AUTORIZADA at 10:00:07. IMPRESSAO_SOLICITADA at 10:00:08 is not
		// stored.
		Ocorrencia oco = preencherOcorrencia(timestamp, docNFe, status);
		if (oco != null) {
			switch (status) {
				case INUTILIZADA:
					anEMManager.persist(oco);
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.EM_PROCESSAMENTO_SEFAZ);
					break;
				case AUTORIZADA:
				case REJEITADA:
				case DENEGADA: {
					anEMManager.persist(oco);
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.EM_PROCESSAMENTO_SEFAZ);
					break;
				}
				case CANCELADA: {
					anEMManager.persist(oco);
					// Passing a StatusImpressao constant switches to the print-status overload.
					// That overload returns to AUTORIZADA through IMPRESSAO_SOLICITADA.
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSO);
					break;
				}
				case SUBSTITUIDA:
				case ENCERRADA: {
					anEMManager.persist(oco);
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.AUTORIZADA);
					break;
				}
				case FALHA_CONSULTA:
				case NAO_ENCONTRADO:
				case CONSULTA_REJEITADA:
				case CHAVE_ACESSO_INVALIDA:
				case NAO_CONSULTADO: {
					// Outside contingency, consultation outcomes are not stored. Only the earlier
					// statuses in the chain are.
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.EM_PROCESSAMENTO_SEFAZ);
					break;
				}
				case EM_PROCESSAMENTO_SEFAZ: {
					// NAO_PROCESSADA falls in the default branch, so the chain ends there.
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.NAO_PROCESSADA);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Método recursivo que percorre, de trás para frente, os status de impressão pelos quais o documento passou até chegar ao status informado,
	 * cada um 1 segundo antes do anterior.<br><br>
	 * Exemplo: para um documento com status StatusImpressao.IMPRESSO é gravada a ocorrência de StatusImpressao.IMPRESSO;
	 * StatusImpressao.IMPRESSAO_SOLICITADA não gera ocorrência gravada e a lista continua a partir de AUTORIZADA.
	 * 
	 * @param anEMManager EntityManager
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param status Status para geração de ocorrências
	 */
	private void criarListaOcorrencias(EntityManager anEMManager, long timestamp, DocumentoDFe<? extends DFe> docNFe, StatusImpressao status) {
		Ocorrencia oco = preencherOcorrencia(timestamp, docNFe, status);
		if (oco != null) {
			switch (status) {
				case IMPRESSAO_SOLICITADA:
					// A requested print is not stored. The walk goes on to AUTORIZADA one second
					// earlier.
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.AUTORIZADA);
					break;
				case IMPRESSO:
					anEMManager.persist(oco);
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSAO_SOLICITADA);
					break;
				case FALHA_IMPRESSAO:
					criarListaOcorrencias(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSAO_SOLICITADA);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Método recursivo que percorre, de trás para frente, os status pelos quais o documento emitido em contingência passou até chegar ao status informado,
	 * cada um 1 segundo antes do anterior.<br><br>
	 * Exemplo: para um documento com status ENCERRADA são gravadas:<br><br>
	 * (1) Ocorrência de ENCERRADA<br>
	 * (2) Ocorrência de AUTORIZADA, 1 segundo antes de (1)<br>
	 * (3) Ocorrência de StatusImpressao.IMPRESSO, 1 segundo antes de (2)<br>
	 * (4) Ocorrência automática do tipo "Contingência acionada", 1 segundo antes de (3)
	 * 
	 * @param anEMManager EntityManager
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param status Status para geração de ocorrências
	 */
	private void criarListaOcorrenciasContingencia(EntityManager anEMManager, long timestamp, DocumentoDFe<? extends DFe> docNFe, STATUS_DFE status) {
		// Example: AUTORIZADA at 10:00:10 stores AUTORIZADA at 10:00:10, IMPRESSO at 10:00:09 and
		// the contingency activation at 10:00:08, then stops at NAO_PROCESSADA.
		Ocorrencia oco = preencherOcorrencia(timestamp, docNFe, status);
		if (oco != null) {
			switch (status) {
				case AUTORIZADA:
				case DENEGADA:
				case REJEITADA: {
					anEMManager.persist(oco);
					criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSO);
					break;
				}
				case CANCELADA:
				case ENCERRADA:
				case SUBSTITUIDA: {
					anEMManager.persist(oco);
					criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.AUTORIZADA);
					break;
				}
				case INUTILIZADA:
				case FALHA_CONSULTA:
				case NAO_ENCONTRADO:
				case CONSULTA_REJEITADA:
				case CHAVE_ACESSO_INVALIDA:
				case NAO_CONSULTADO: {
					// Unlike the normal chain, these statuses are stored here. They go straight to
					// NAO_PROCESSADA, skipping printing and the contingency activation.
					anEMManager.persist(oco);
					criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.NAO_PROCESSADA);
					break;
				}
				case EM_PROCESSAMENTO_SEFAZ: {
					// This status is not stored itself. The walk continues as if the document had
					// been printed in contingency.
					criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSO);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Método recursivo que percorre, de trás para frente, os status de impressão pelos quais o documento emitido em contingência passou
	 * até chegar ao status informado, cada um 1 segundo antes do anterior.<br><br>
	 * Exemplo: para um documento com status StatusImpressao.IMPRESSO são gravadas:<br><br>
	 * (1) Ocorrência de StatusImpressao.IMPRESSO<br>
	 * (2) Ocorrência automática do tipo "Contingência acionada", 1 segundo antes de (1)
	 * 
	 * @param anEMManager EntityManager
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param status Status para geração de ocorrências
	 */
	private void criarListaOcorrenciasContingencia(EntityManager anEMManager, long timestamp, DocumentoDFe<? extends DFe> docNFe, StatusImpressao status) {
		Ocorrencia oco = preencherOcorrencia(timestamp, docNFe, status);
		if (oco != null) {
			switch (status) {
				case IMPRESSAO_SOLICITADA: {
					oco = preencherOcorrencia(timestamp, docNFe, status);
					if (oco != null) {
						// The requested-print step is stored as the contingency activation
						// instead. The description is replaced too, so a rejection text set by
						// getOcorrencia does not carry over.
						oco.setTipoType(TIPO_OCORRENCIA.ACIONAMENTO_CONTINGENCIA);
						oco.setDescricao(TIPO_OCORRENCIA.ACIONAMENTO_CONTINGENCIA.getDescricao());
						anEMManager.persist(oco);
						// NAO_PROCESSADA falls in the default branch, so the contingency chain
						// ends here.
						criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, STATUS_DFE.NAO_PROCESSADA);
					}
					break;
				}
				case IMPRESSO: {
					anEMManager.persist(oco);
					criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSAO_SOLICITADA);
					break;
				}
				case FALHA_IMPRESSAO: {
					criarListaOcorrenciasContingencia(anEMManager, timestamp - UM_SEGUNDO, docNFe, StatusImpressao.IMPRESSAO_SOLICITADA);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Preenche a ocorrência com dados relativos ao documento recebido de acordo com o status recebido.
	 * 
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param status Status para geração de ocorrências
	 * @return Objeto ocorrência com dados preenchidos com dados do DFE de acordo com o status recebido
	 */
	private Ocorrencia preencherOcorrencia(long timestamp, DocumentoDFe<? extends DFe> docNFe, STATUS_DFE status) {
		TIPO_OCORRENCIA tipoOcorrencia = getTipoOcorrencia(status);
		return getOcorrencia(timestamp, docNFe, tipoOcorrencia);
	}

	/**
	 * Preenche a ocorrência com dados relativos ao documento recebido de acordo com o status recebido.
	 * 
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param status Status para geração de ocorrências
	 * @return Objeto ocorrência com dados preenchidos com dados do DFE de acordo com o status recebido
	 */
	private Ocorrencia preencherOcorrencia(long timestamp, DocumentoDFe<? extends DFe> docNFe, StatusImpressao status) {
		TIPO_OCORRENCIA tipoOcorrencia = getTipoOcorrencia(status);
		return getOcorrencia(timestamp, docNFe, tipoOcorrencia);
	}

	/**
	 * Retorna um objeto do tipo ocorrência preenchido com dados do DFe de acordo com o TIPO_OCORRENCIA recebido.
	 * 
	 * @param timestamp Dará o horário da ocorrência
	 * @param docNFe Documento do DFE
	 * @param tipoOcorrencia TIPO_OCORRENCIA para geração de ocorrências e preenchimento dos dados
	 * @return	Objeto ocorrência criado, ou null se o tipo for null
	 */
	private Ocorrencia getOcorrencia(long timestamp, DocumentoDFe<? extends DFe> docNFe, TIPO_OCORRENCIA tipoOcorrencia) {
		// A null type produces no occurrence, and that is what ends the recursive chains.
		if (tipoOcorrencia != null) {
			DFe docdfe = docNFe.getDFe();
			// The DFe's model type picks the concrete Ocorrencia class.
			Ocorrencia ocorrencia = criarInstanciaOcorrencia(docdfe.getModeloType());
			ocorrencia.setChaveAcesso(docNFe.getChaveAcesso());
			ocorrencia.setData(new Date(timestamp));
			ocorrencia.setTipoType(tipoOcorrencia);
			preencheTipoMigracao(ocorrencia, Migravel.TIPO.MIGRADO);
			Mensagem cstat = docdfe.getCstatType();
			// When the document's current cstat is a rejection, every occurrence in the chain gets
			// that rejection text, not only the rejected one.
			if (cstat!=null && cstat.isRejeicao()) {
				ocorrencia.setDescricao(cstat.getDescricao());
			} else {
				ocorrencia.setDescricao(tipoOcorrencia.getDescricao());
			}
			ocorrencia.setTipoAmbienteType(docNFe.getTipoAmbienteType());
			// Migrated occurrences carry no user.
			ocorrencia.setUsuario(null);
			return ocorrencia;
		}
		return null;
	}

}
