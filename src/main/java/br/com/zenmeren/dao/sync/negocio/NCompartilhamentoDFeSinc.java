/*
 * Imports a shared DFe record during sync. For any action other than an update, it drops the
 * incoming id and links the record to the stored DFe that matches its access key and environment.
 * It then fills a default user when none is set, persists the record as a new row and passes the
 * original type and id, with the saved entity, to persistDePara. The access key stays in the log
 * MDC for the whole call, and any persistence failure is logged and rethrown.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.me.reader.ModeloEntidadeUtils;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.utils.core.dao.sync.aop.SyncContext;

public class NCompartilhamentoDFeSinc extends AbsctractNegocioSinc {

	private static final Logger LOG = Logger.getLogger(NCompartilhamentoDFeSinc.class);

	/**
	 * processar returns the input untouched for this action value; context.action must be non-null
	 * because equals is called on it.
	 */
	private static final String ALTERAR = "alterar";
	private static final int P_CHAVE_ACESSO = 1;
	private static final int P_TIPO_AMBIENTE = 2;


	public CompartilhamentoDFe<DFe> processar(SyncContext context, CompartilhamentoDFe<DFe> intCompartilhaDFe) {
		if(context.action.equals(ALTERAR)) {
			return intCompartilhaDFe;
		}
		EntityManager emanager = context.emanager;
		String originalType = context.originalType;
		MDC.put("chave", "CH_" + intCompartilhaDFe.getChaveAcesso());
		try {
			LOG.debug("processando CompartilhamentoDFe.");
			Long originalId = intCompartilhaDFe.getId();
			// The incoming id is saved for persistDePara and then cleared, so persist inserts a
			// fresh row instead of reusing the source id.
			intCompartilhaDFe.setId(null);

			DFe docDfeFound = pesquisarDocDFe(emanager, intCompartilhaDFe);

			// When no DFe matches, the record keeps whatever DFe it already carries.
			if (docDfeFound != null) {
				intCompartilhaDFe.setDFe(docDfeFound);
			}

			if (intCompartilhaDFe.getUsuario() == null) {
				intCompartilhaDFe.setUsuario("Data Migration");
			}

			LOG.debug("compartilhamento será persistido.");
			emanager.persist(intCompartilhaDFe);
			LOG.trace("persistindo DePara.");
			persistDePara(emanager, originalType, originalId, intCompartilhaDFe);
			LOG.debug("concluido processando DocumentoDFe.");
			return intCompartilhaDFe;
		} catch (PersistenceException ex) {
			String msg = String.format("Erro ao salvar novo registro %s", ex.getMessage());
			LOG_INCONSISTENCIAS.warn(msg);
			LOG_INCONSISTENCIAS.trace("Detalhe do erro:", ex);
			LOG.warn(msg, ex);
			throw ex;
		} finally {
			// Removed in finally so the key does not stay attached to later log lines on this
			// thread.
			MDC.remove("chave");
		}
	}

	@SuppressWarnings("rawtypes")
	private DFe pesquisarDocDFe(EntityManager emanager, CompartilhamentoDFe compartilhamentoDfe) {
		Query query;
		// The entity name is the simple class name of the object ModelEntidadeUtils returns for
		// the key's model, so the query runs against that model's DFe entity. setMaxResults(1)
		// lets getSingleResult return the first row instead of failing when several match, and
		// NoResultException is turned into null.
		String select = String.format("FROM %s WHERE chaveAcesso = ?%d and tipoAmbiente = ?%d",
				ModeloEntidadeUtils.getEntidadeFromModelo(compartilhamentoDfe.getChaveAcessoType().getModelo()).getClass().getSimpleName(), P_CHAVE_ACESSO, P_TIPO_AMBIENTE);

		query = emanager.createQuery(select);
		query.setParameter(P_CHAVE_ACESSO, compartilhamentoDfe.getChaveAcesso());
		query.setParameter(P_TIPO_AMBIENTE,compartilhamentoDfe.getTipoAmbiente());

		query.setMaxResults(1);
		try {
			return (DFe) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

}
