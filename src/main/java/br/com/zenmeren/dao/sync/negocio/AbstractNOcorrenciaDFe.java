/*
 * Creates and persists occurrence records for fiscal documents, and decides which status changes a
 * document may accept. Occurrences come from two sources: an event registered for the first time,
 * and the entry registration of an NFe or CTe. Both paths pick a model-specific entity through
 * criarInstanciaOcorrencia, fill it, and persist it through the SyncContext's entity manager.
 * Subclasses inherit the protected status-to-occurrence mappers and must supply the document-based
 * gerarOcorrencias overload declared by the interface.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.StatusImpressao;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.TIPO_OCORRENCIA;
import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.dfeholder.enums.support.TipoOcorrencia;
import br.com.zenmeren.dfeholder.util.IChaveAcesso;
import br.com.zenmeren.model.entidades.cfe.OcorrenciaCFe;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.cte.OcorrenciaCTe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EntradaDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.dfe.Ocorrencia;
import br.com.zenmeren.model.entidades.mdfe.OcorrenciaMDFe;
import br.com.zenmeren.model.entidades.nfce.OcorrenciaNFCe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.entidades.nfe.OcorrenciaNFe;
import br.com.zenmeren.model.support.Migravel;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.ArrayUtils;
import org.utils.core.dao.sync.aop.SyncContext;

public abstract class AbstractNOcorrenciaDFe implements INOcorrenciaDFe
{
	@Override
	public Ocorrencia gerarOcorrencias(SyncContext context, DocumentoEventoDFe<? extends EventoDFe> atual, DocumentoEventoDFe<? extends EventoDFe> alterado)
	{
		// Stays null, and null is returned, unless there is no current copy of the event and the
		// incoming event reports a registered status.
		Ocorrencia ocorrencia = null;
		if(atual == null && alterado.getEventoDFe().getCstatType().isEventoRegistrado())
		{
			// Maps the event type's code plus the document model to an occurrence type; an event
			// type with no mapping gives null, and then nothing is created.
			TipoOcorrencia tipoOcorrencia = getTipoOcorrencia(alterado.getEventoDFe().getTipoEventoType(), alterado.getChaveAcessoType().getModelo());
			if(tipoOcorrencia != null)
			{
				ocorrencia = criarInstanciaOcorrencia(alterado.getChaveAcessoType().getModelo());
				ocorrencia.setChaveAcesso(alterado.getChaveAcesso());
				ocorrencia.setData(alterado.getEventoDFe().getDataRegistroEvento());
				ocorrencia.setTipoType(tipoOcorrencia);
				ocorrencia.setDescricao(alterado.getEventoDFe().getTipoEventoType().getDescricao());
				ocorrencia.setTipoAmbienteType(alterado.getTipoAmbienteType());
				// Event-driven occurrences carry no user, unlike entry registrations, which copy
				// the entry's user.
				ocorrencia.setUsuario(null);
				preencheTipoMigracao(ocorrencia, alterado.getTipoMigracao());
				context.emanager.persist(ocorrencia);
			}
		}
		return ocorrencia;
	}
	
	protected TipoOcorrencia getTipoOcorrencia(TipoEvento tipoEventoType, MODELO_ME modelo)
	{
		return TIPO_OCORRENCIA.fromCodigo(tipoEventoType.getCodigo(), modelo);
	}

	/**
	 * Maps a document status to the occurrence it should log. For example, AUTORIZADA yields
	 * AUTORIZACAO_DE_USO, while pending statuses and any status not listed yield null, meaning no
	 * occurrence.
	 */
	protected TIPO_OCORRENCIA getTipoOcorrencia(STATUS_DFE newStatus)
	{
		switch(newStatus)
		{
			case NAO_PROCESSADA:
			case EM_PROCESSAMENTO_SEFAZ:
				return null;
			case AUTORIZADA:
				return TIPO_OCORRENCIA.AUTORIZACAO_DE_USO;
			case DENEGADA:
				return TIPO_OCORRENCIA.DENEGACAO_DE_USO;
			case SUBSTITUIDA:
				return TIPO_OCORRENCIA.SUBSTITUICAO;
			default:
				return null;
		}
	}

	/**
	 * A finished print and a failed print both log the same IMPRESSAO occurrence; only a print
	 * request has its own type.
	 */
	protected TIPO_OCORRENCIA getTipoOcorrencia(StatusImpressao newStatus)
	{
		switch(newStatus)
		{
			case IMPRESSAO_SOLICITADA:
				return TIPO_OCORRENCIA.SOLICITACAO_IMPRESSAO;
			case IMPRESSO:
			case FALHA_IMPRESSAO:
				return TIPO_OCORRENCIA.IMPRESSAO;
			default:
				return null;
		}
	}

	/**
	 * Picks the concrete occurrence entity by document model, so each of the five models stores
	 * its occurrences in its own entity type; any other model gives null.
	 */
	protected Ocorrencia criarInstanciaOcorrencia(MODELO_ME modelo)
	{
		switch(modelo)
		{
			case NFE:
				return new OcorrenciaNFe();
			case CTE:
				return new OcorrenciaCTe();
			case NFCE:
				return new OcorrenciaNFCe();
			case MDFE:
				return new OcorrenciaMDFe();
			case SAT_CFE:
				return new OcorrenciaCFe();
			default:
				return null;
		}
	}
	
	/**
	 * Works as a whitelist keyed on the current status: the result is true only when the new
	 * status is in the list for the current one. Example: a current AUTORIZADA allows only
	 * CANCELADA, so AUTORIZADA to REJEITADA returns false.
	 */
	@Override
	public boolean podeAtualizarStatus(DFe current, DFe newValue, TIPO_EMISSAO tipoEmissao, boolean permiteAlteracaoStatusDFe)
	{
		STATUS_DFE[] allowed;
		switch(current.getStatusDFeType())
		{
			case NAO_PROCESSADA:
				allowed = ArrayUtils.toArray(	STATUS_DFE.AUTORIZADA
															  , STATUS_DFE.REJEITADA
															  , STATUS_DFE.SUBSTITUIDA
															  , STATUS_DFE.CANCELADA
															  , STATUS_DFE.CHAVE_ACESSO_INVALIDA
															  , STATUS_DFE.DENEGADA
															  , STATUS_DFE.ENCERRADA
															  , STATUS_DFE.NAO_ENCONTRADO
															  , STATUS_DFE.NAO_CONSULTADO
															  , STATUS_DFE.CONSULTA_REJEITADA
															  , STATUS_DFE.EM_PROCESSAMENTO_SEFAZ
															  , STATUS_DFE.PROCESSAMENTO_INTERROMPIDO
															  , STATUS_DFE.FALHA_CONSULTA);
				break;
			case AUTORIZADA:
				allowed = ArrayUtils.toArray(STATUS_DFE.CANCELADA);
				break;
			case REJEITADA:
				allowed = ArrayUtils.toArray(STATUS_DFE.AUTORIZADA, STATUS_DFE.SUBSTITUIDA, STATUS_DFE.INUTILIZADA);
				break;
			case INUTILIZADA:
				// An INUTILIZADA document can move on only when both the current and the new
				// document are CTe, and then only to AUTORIZADA or SUBSTITUIDA; for every other
				// document type this status is final.
				if(newValue != null && current instanceof CTe && newValue instanceof CTe)
					allowed = ArrayUtils.toArray(STATUS_DFE.AUTORIZADA , STATUS_DFE.SUBSTITUIDA);
				else
					return false;
				break;
			// These consultation and interruption statuses accept any new status and never look at
			// the new value.
			case FALHA_CONSULTA:
			case NAO_ENCONTRADO:
			case CONSULTA_REJEITADA:
			case NAO_CONSULTADO:
			case PROCESSAMENTO_INTERROMPIDO:
				return true;
			case SUBSTITUIDA:
				allowed = ArrayUtils.toArray(STATUS_DFE.DENEGADA, STATUS_DFE.REJEITADA, STATUS_DFE.AUTORIZADA, STATUS_DFE.INUTILIZADA);
				break;
			case EM_PROCESSAMENTO_SEFAZ:
				allowed = ArrayUtils.toArray(STATUS_DFE.AUTORIZADA, STATUS_DFE.REJEITADA, STATUS_DFE.SUBSTITUIDA, STATUS_DFE.PROCESSAMENTO_INTERROMPIDO,STATUS_DFE.CANCELADA);
				break;
			// Statuses not listed, such as CANCELADA or ENCERRADA, accept no change.
			default:
				return false;
		}
		return ArrayUtils.contains(allowed, newValue.getStatusDFeType());
	}

	@SuppressWarnings("unused")
	private STATUS_DFE[] permiteAlteracaoContingencia(TIPO_EMISSAO tipoEmissao, STATUS_DFE[] allowed)
	{
		if(tipoEmissao.isContingencia())
		{
			allowed = ArrayUtils.addAll(allowed, STATUS_DFE.EM_PROCESSAMENTO_SEFAZ, STATUS_DFE.SUBSTITUIDA, STATUS_DFE.REJEITADA, STATUS_DFE.DENEGADA);
		}
		return allowed;
	}

	/**
	 * Only entities implementing Migravel record the migration type; for any other entity the
	 * value is dropped without notice.
	 */
	protected final void preencheTipoMigracao(Ocorrencia ocorrencia, Migravel.TIPO tipo)
	{
		if(ocorrencia instanceof Migravel)
		{
			((Migravel) ocorrencia).setTipoMigracao(tipo);
		}
	};
	
	/**
	 * Only NFe and CTe carry an entry registration. Other document types, a null document, or an
	 * entry without a date return null and persist nothing.
	 */
	@Override
	public Ocorrencia gerarOcorrenciaRegistroEntrada(SyncContext context, DFe dfe)
	{
		if(dfe != null)
		{
			EntradaDFe entrada = null;
			if(dfe instanceof NFe)
			{
				entrada = ((NFe) dfe).getRegistroEntrada();
			}
			else if(dfe instanceof CTe)
			{
				entrada = ((CTe) dfe).getRegistroEntrada();
			}
	
			if(entrada != null && entrada.getData() != null)
				return persisteOcorrenciaRegistroEntrada(context.emanager, entrada, dfe.getChaveAcessoType(), dfe.getTipoAmbienteType());
		}
		return null;
	}
	
	/**
	 * Entry occurrences are always marked MIGRADO, take their date and user from the entry, and
	 * store the access key in its toString form.
	 */
	private Ocorrencia persisteOcorrenciaRegistroEntrada(EntityManager manager, EntradaDFe entrada, IChaveAcesso chaveAcesso, TIPO_AMBIENTE tipoAmbiente)
	{
		TIPO_OCORRENCIA tipoOcorrencia = TIPO_OCORRENCIA.REGISTRO_ENTRADA;

		Ocorrencia ocorrencia = criarInstanciaOcorrencia(chaveAcesso.getModelo());
		ocorrencia.setChaveAcesso(chaveAcesso.toString());
		ocorrencia.setData(entrada.getData());
		ocorrencia.setTipoType(tipoOcorrencia);
		preencheTipoMigracao(ocorrencia, Migravel.TIPO.MIGRADO);
		ocorrencia.setDescricao(tipoOcorrencia.getDescricao());
		ocorrencia.setTipoAmbienteType(tipoAmbiente);
		ocorrencia.setUsuario(entrada.getUsuario());
		
		manager.persist(ocorrencia);
		
		return ocorrencia;
	}	
}
