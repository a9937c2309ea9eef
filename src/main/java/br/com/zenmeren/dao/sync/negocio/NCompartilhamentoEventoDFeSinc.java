/*
 * Imports a shared event record during sync, following the same steps as the shared DFe import.
 * Update actions return the input unchanged. Otherwise the incoming id is cleared and the record
 * is linked to the stored event that matches its access key, environment and event type. A default
 * user is filled in, the record is persisted as new, and persistDePara receives the original type
 * and id. The access key sits in the log MDC until the finally block removes it, and persistence
 * errors are logged to both loggers and rethrown.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.reader.ModeloEntidadeUtils;
import br.com.zenmeren.model.dfe.IEventoDFe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.utils.core.dao.sync.aop.SyncContext;

public class NCompartilhamentoEventoDFeSinc extends AbsctractNegocioSinc {

	private static final Logger LOG = Logger.getLogger(NCompartilhamentoEventoDFeSinc.class);

	private static final String ALTERAR = "alterar";


	public CompartilhamentoEventoDFe processar(SyncContext context, CompartilhamentoEventoDFe intCompartilhaEventoDFe) {
		if(context.action.equals(ALTERAR)) {
			return intCompartilhaEventoDFe;
		}
		EntityManager emanager = context.emanager;
		String originalType = context.originalType;
		MDC.put("chave", "CH_" + intCompartilhaEventoDFe.getChaveAcesso());
		try {
			LOG.debug("processando CompartilhamentoEventoDFe.");
			// Kept before clearing, because persist must insert a new row while persistDePara
			// still needs the source id.
			Long originalId = intCompartilhaEventoDFe.getId();
			intCompartilhaEventoDFe.setId(null);

			IEventoDFe eventoDfeFound = pesquisarEventoDFe(emanager, intCompartilhaEventoDFe);

			if (eventoDfeFound != null) {
				intCompartilhaEventoDFe.setEventoDFe(eventoDfeFound);
			}

			if (intCompartilhaEventoDFe.getUsuario() == null) {
				intCompartilhaEventoDFe.setUsuario("Data Migration");
			}

			LOG.debug("compartilhamento será persistido.");
			emanager.persist(intCompartilhaEventoDFe);
			LOG.trace("persistindo DePara.");
			persistDePara(emanager, originalType, originalId, intCompartilhaEventoDFe);
			LOG.debug("concluido processando DocumentoDFe.");
			return intCompartilhaEventoDFe;
		} catch (PersistenceException ex) {
			String msg = String.format("Erro ao salvar novo registro %s", ex.getMessage());
			LOG_INCONSISTENCIAS.warn(msg);
			LOG_INCONSISTENCIAS.trace("Detalhe do erro:", ex);
			LOG.warn(msg, ex);
			throw ex;
		} finally {
			MDC.remove("chave");
		}
	}

	private IEventoDFe pesquisarEventoDFe(EntityManager emanager, CompartilhamentoEventoDFe comp) {
		Query query;
		MODELO_ME modelo = comp.getChaveAcessoType().getModelo();
		// getName gives the fully qualified event class name, used as the entity name. The three
		// positional parameters are bound in the order they appear in the query text. With at most
		// one result, the first match is returned, or null when none exists.
		String nomeEntidade = ModeloEntidadeUtils.getClasseEventoFromModelo(modelo).getName();

		String select = String.format("FROM %s WHERE chaveAcesso = ?1 AND tipoAmbiente = ?2 AND tipoEvento = ?3",nomeEntidade);
		query = emanager.createQuery(select);

		query.setParameter(1, comp.getChaveAcesso());
		query.setParameter(2, comp.getTipoAmbiente());
		query.setParameter(3, comp.getTipoEvento());

		query.setMaxResults(1);
		try {
			return (IEventoDFe) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

}
