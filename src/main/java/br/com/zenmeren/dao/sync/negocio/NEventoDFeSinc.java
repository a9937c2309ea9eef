/*
 * Imports an event document and its event during sync, choosing between reusing stored rows,
 * merging parsed XML into them or saving new ones. processar looks up a stored document and then a
 * stored event by the same seven identifying fields. It uses sincronizeXmlToEvento to copy the
 * protocol XML onto an event and merges the results. Afterwards it updates the parent DFe status
 * and, for registered recipient manifestation events, runs a bulk update of the DFe's current
 * manifest. The original id, type and access key stay in the log MDC for the whole call.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dao.sync.ModelMapperFactory;
import br.com.zenmeren.dfeholder.enums.STATUS_MANIFESTO_VIGENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.cte.DocumentoEventoCTe;
import br.com.zenmeren.model.entidades.cte.EventoCTe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.mdfe.DocumentoEventoMDFe;
import br.com.zenmeren.model.entidades.mdfe.EventoMDFe;
import br.com.zenmeren.model.entidades.mdfe.MDFe;
import br.com.zenmeren.model.entidades.nfce.DocumentoEventoNFCe;
import br.com.zenmeren.model.entidades.nfce.EventoNFCe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.DocumentoEventoNFe;
import br.com.zenmeren.model.entidades.nfe.EventoNFe;
import br.com.zenmeren.model.entidades.nfe.ManifestoVigenteNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.xml.wrapper.XmlWrapperFactory;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcEventoDFe;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.utils.core.dao.sync.aop.SyncContext;

public class NEventoDFeSinc extends AbsctractNegocioSinc {

	private static final Logger LOG = Logger.getLogger(NEventoDFeSinc.class);

	/**
	 * Positional parameter indexes shared by the query text and the setParameter calls of both
	 * lookups, so each index is used in both places.
	 */
	private static final int P_CHAVE = 1;
	private static final int P_TPAMB = 2;
	private static final int P_SEQ = 3;
	private static final int P_TPEV = 4;
	private static final int P_AUTOR = 5;
	private static final int P_UFREC = 6;
	private static final int P_CSTAT = 7;

	public DocumentoEventoDFe<? extends EventoDFe> processar(SyncContext context, DocumentoEventoDFe<? extends EventoDFe> doc) {
		EntityManager eManager = context.emanager;
		String originalType = context.originalType;
		// Defaults to 0 when the incoming document has no id; that value then reaches the MDC, the
		// error message and persistDePara.
		Long originalId = 0L;
		if (doc.getId() != null) {
			originalId = doc.getId();
			doc.setId(null);
		}

		MDC.put("chave", "CH_" + doc.getChaveAcesso());
		MDC.put("originalId", originalId);
		MDC.put("originalType", originalType);

		preencheTipoMigracao(context, doc);
		preencheTipoMigracao(context, doc.getEventoDFe());


		try {
			LOG.trace("processando documento de evento DFE recebido");
			DocumentoEventoDFe<? extends EventoDFe> docDb = pesquisarDocEvento(eManager, doc);

			// Called before any merge, so it receives the stored document (null when none)
			// alongside the incoming one.
			getNegocioOcorrencia(context).gerarOcorrencias(context, docDb, doc);

			EventoDFe eventoDb;
			if (docDb != null) {
				// A stored document whose event status counts as registered is returned at once.
				// Nothing is merged, the DFe status and manifest are not touched, and no DePara
				// rows are written.
				if (isEventoRegistrado(docDb)) {
					return docDb;
				}

				
				//pegando evento do banco
				eventoDb = pesquisarEvento(eManager, doc);
				if (sincronizeXmlToEvento(doc.getDados(), eventoDb)) {
					// The incoming document takes the stored id and version so that merge updates
					// the existing row rather than inserting a new one. The event is pointed back
					// at the incoming document before merging.
					doc.setId(docDb.getId());
					doc.setVersion(docDb.getVersion());
					doc.getEventoDFe().setDocumento(doc);
					docDb = eManager.merge(doc);
					eventoDb = docDb.getEventoDFe();
				}
				
				// atualizarStatus receives the stored event and the incoming one whether or not
				// the XML was merged. The result is then merged so that eventoDb holds the managed
				// instance.
				atualizarStatus(eventoDb, doc.getEventoDFe());
				eventoDb = eManager.merge(eventoDb);
			} else {
				eventoDb = pesquisarEvento(eManager, doc);
				if (eventoDb != null) {
					 // For an event stored without a document, the event is attached to the
					 // incoming document and merged only when its XML syncs; otherwise docDb stays
					 // null.
					 if(sincronizeXmlToEvento(doc.getDados(), eventoDb)){
						 setEventoDFe(doc, eventoDb);
						 docDb = eManager.merge(doc);
					 }
					atualizarStatus(eventoDb, doc.getEventoDFe());
					eventoDb = eManager.merge(eventoDb);
				} else if (sincronizeXmlToEvento(doc.getDados(), doc.getEventoDFe())) {
					doc.getEventoDFe().setDocumento(doc);
					docDb = eManager.merge(doc);
					eventoDb = docDb.getEventoDFe();
				} else {
					doc.getEventoDFe().setDocumento(null);
					eventoDb = eManager.merge(doc.getEventoDFe());
				}
			}
			// Both updates run on every path that gets this far, using the DFe entity class that
			// matches the document subclass.
			updateStatusDFe(getDFeClass(doc), eManager, doc);
			updateManifestoVigenteDFe(doc,eManager);
			
			// persistDePara receives the managed instances returned by merge, not the incoming
			// objects.
			persistDePara(eManager, originalType, originalId, docDb);
			persistDePara(eManager, originalType, originalId, eventoDb);
			return docDb;
		} catch (PersistenceException ex) {
			String msg = String.format("Erro ao salvar novo registro %s: %s", originalId, ex.getMessage());
			LOG_INCONSISTENCIAS.warn(msg);
			LOG_INCONSISTENCIAS.trace("Detalhe do erro:", ex);
			throw ex;
		} finally {
			MDC.remove("chave");
			MDC.remove("originalId");
			MDC.remove("originalType");
		}
	}

	
	/**
	 * Assigns a stored event to a document through the concrete subclasses, because the wildcard
	 * type of doc does not allow a direct setEventoDFe call. A document and event of different
	 * kinds match no branch, and doc is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	private void setEventoDFe(DocumentoEventoDFe<? extends EventoDFe> doc, EventoDFe eventoDb) {
		if (doc instanceof DocumentoEventoNFe && eventoDb instanceof EventoNFe) {
			((DocumentoEventoNFe) doc).setEventoDFe((EventoNFe) eventoDb);
		} else if (doc instanceof DocumentoEventoNFCe && eventoDb instanceof EventoNFCe ) {
			((DocumentoEventoNFCe) doc).setEventoDFe((EventoNFCe) eventoDb);
		} else if (doc instanceof DocumentoEventoMDFe && eventoDb instanceof EventoMDFe ) {
			((DocumentoEventoMDFe) doc).setEventoDFe((EventoMDFe) eventoDb);
		} else if (doc instanceof DocumentoEventoCTe && eventoDb instanceof EventoCTe) {
			((DocumentoEventoCTe) doc).setEventoDFe((EventoCTe) eventoDb);
		} 
	}

	@SuppressWarnings("unchecked")
	private DocumentoEventoDFe<? extends EventoDFe> pesquisarDocEvento(EntityManager entityManager, DocumentoEventoDFe<? extends EventoDFe> doc) {
		DocumentoEventoDFe<? extends EventoDFe> docDb = null;
		// Finds a stored document of the same concrete class through its event's seven identifying
		// fields. Because it uses setMaxResults(1) with getResultList, zero matches give null and
		// several give the first, without throwing.
		Query query = entityManager.createQuery(String.format("from %s where eventoDFe.chaveAcesso = ?%d and eventoDFe.tipoAmbiente = ?%d and "
				+ "eventoDFe.sequencial = ?%d and eventoDFe.tipoEvento = ?%d and eventoDFe.documentoAutor = ?%d and eventoDFe.ufRecepcao = ?%d and eventoDFe.cstat = ?%d ", doc.getClass().getName(), P_CHAVE, P_TPAMB, P_SEQ, P_TPEV,
				P_AUTOR, P_UFREC, P_CSTAT));

		query.setParameter(P_CHAVE, doc.getEventoDFe().getChaveAcesso());
		query.setParameter(P_TPAMB, doc.getEventoDFe().getTipoAmbiente());
		query.setParameter(P_SEQ, doc.getEventoDFe().getSequencial());
		query.setParameter(P_TPEV, doc.getEventoDFe().getTipoEvento());
		query.setParameter(P_AUTOR, doc.getEventoDFe().getDocumentoAutor());
		query.setParameter(P_UFREC, doc.getEventoDFe().getUfRecepcao());
		query.setParameter(P_CSTAT, doc.getEventoDFe().getCstat());
		query.setMaxResults(1);
		List<?> result = query.getResultList();
		if (!result.isEmpty()) {
			docDb = (DocumentoEventoDFe<? extends EventoDFe>) result.get(0);
		}
		return docDb;
	}

	private EventoDFe pesquisarEvento(EntityManager entityManager, DocumentoEventoDFe<? extends EventoDFe> doc) {
		EventoDFe eventoDb = null;
		// Uses the same seven-field match as pesquisarDocEvento, but runs it directly against the
		// incoming event's concrete class, so it also finds events stored without a document.
		Query query = entityManager.createQuery(String.format("from %s where chaveAcesso = ?%d and tipoAmbiente = ?%d and "
				+ "sequencial = ?%d and tipoEvento = ?%d and documentoAutor = ?%d and ufRecepcao = ?%d  and cstat = ?%d ", doc.getEventoDFe().getClass().getName(), P_CHAVE, P_TPAMB, P_SEQ, P_TPEV,
				P_AUTOR, P_UFREC, P_CSTAT));

		query.setParameter(P_CHAVE, doc.getEventoDFe().getChaveAcesso());
		query.setParameter(P_TPAMB, doc.getEventoDFe().getTipoAmbiente());
		query.setParameter(P_SEQ, doc.getEventoDFe().getSequencial());
		query.setParameter(P_TPEV, doc.getEventoDFe().getTipoEvento());
		query.setParameter(P_AUTOR, doc.getEventoDFe().getDocumentoAutor());
		query.setParameter(P_UFREC, doc.getEventoDFe().getUfRecepcao());
		query.setParameter(P_CSTAT, doc.getEventoDFe().getCstat());

		query.setMaxResults(1);
		List<?> result = query.getResultList();
		if (!result.isEmpty()) {
			eventoDb = (EventoDFe) result.get(0);
		}
		return eventoDb;
	}

	/**
	 * Returns false for blank XML or when parsing or mapping throws. Returns true once the XML
	 * type has been identified, even when it is not a proc event, in which case only a warning is
	 * logged and nothing is mapped. For example, non-blank XML of another document type yields
	 * true with evento unchanged, so the callers still merge.
	 */
	private boolean sincronizeXmlToEvento(String xmlProt, EventoDFe evento) {
		boolean retorno = false;
		if (StringUtils.isNotBlank(xmlProt)) {
			try {
				TIPO_DOCUMENTO tipoDoc = TIPO_DOCUMENTO.identificaTipoDocumento(xmlProt);
				IXmlProcEventoDFe procDFe;
				if (tipoDoc.isProcEventoDFe()) {
					procDFe = XmlWrapperFactory.getInstance().getXmlProcEventoDFe(xmlProt);
					ModelMapperFactory.getInstance().getMapper().map(procDFe, evento);
					updateOrigemEventoManifesto(evento);
				} else {
					LOG_INCONSISTENCIAS.warn(String.format("EventoDFe %s com conteudo da mensagem xml nao e um XML Proc valido e sera: DESCONSIDERADO", evento.getChaveAcesso()));
				}
				retorno = true;
			} catch (Exception  e) {
				String msg = String.format("Conteudo do xml nao e valido para processamento entao nao sera sincronizado: %s", e.getMessage());
				LOG_INCONSISTENCIAS.warn(msg);
				LOG_INCONSISTENCIAS.trace("Detalhe do erro:", e);
				LOG.warn(msg, e);
			}
		}
		return retorno;
	}

	private void updateOrigemEventoManifesto(EventoDFe evento) {

		// A user is filled in only for manifestation events that have an origin with a blank user,
		// and only for the two origin types below; other origins keep a blank user.
		if (evento.getOrigem() != null && StringUtils.isBlank(evento.getOrigem().getUsuario()) && (evento.getTipoEventoType().isEventoManifestacao()) ) {
			TIPO_ORIGEM origemType = evento.getOrigem().getTipoType();

			if(TIPO_ORIGEM.OOBJ_MOTOR == origemType) {
				evento.getOrigem().setUsuario("oobj.motor");
			} else if ( TIPO_ORIGEM.OOBJ_RECEBE == origemType) {
				evento.getOrigem().setUsuario("oobj.recebe");
			}
		}
	}
	
	private void updateManifestoVigenteDFe(DocumentoEventoDFe<? extends EventoDFe> doc, EntityManager eManager) {
		// Runs only for registered events of the four recipient manifestation types; a null DFe
		// class skips the update.
		if(isEventoRegistrado(doc) && isManifestoDestinatario(doc)) {
			Query query;
			Class<? extends DFe> clazz = getDFeClass(doc);
			if(clazz != null) {
				// A JPQL bulk update sets the current-manifest columns on every DFe of that class
				// with the same access key and environment. Because it is a bulk statement it
				// bypasses the persistence context, so DFe instances already loaded there keep
				// their old values.
				query = eManager.createQuery(getQueryUpdateManifestoVigente(clazz));
				
				// Built only as a holder for the query parameters: the event date, a status
				// derived from the event type, and a fixed user.
				ManifestoVigenteNFe manifesto = getManifestoVigente(doc);
				setParametersQueryUpdateManifestoVigente(doc, manifesto, query);
				
				LOG.info(String.format("Executando Update %s %s atualizando manifesto vigente para: %s", clazz.getName(),doc.getChaveAcesso(), manifesto.getStatusType().toString()));
				int resultadoUpdate = query.executeUpdate();
				LOG.info(String.format("Resultado Update %d", resultadoUpdate));
			} 
		} else {
			LOG.error("Não consegui identificar a classe do documento: " + doc.getChaveAcesso());
		}
		
	}

	
	
	/**
	 * Returns null for document subclasses other than these four, and updateManifestoVigenteDFe
	 * then skips its update.
	 */
	private Class<? extends DFe> getDFeClass(DocumentoEventoDFe<? extends EventoDFe> doc) {
		if( doc instanceof DocumentoEventoNFe ) {
			return NFe.class;
		} else if( doc instanceof DocumentoEventoNFCe) {
			return NFCe.class;
		}else if( doc instanceof DocumentoEventoMDFe ) {
			return MDFe.class;
		} else if( doc instanceof DocumentoEventoCTe ) {
			return CTe.class;
		} 
		return null;
	}

	private ManifestoVigenteNFe getManifestoVigente(DocumentoEventoDFe<? extends EventoDFe> doc) {
		ManifestoVigenteNFe manifesto = new ManifestoVigenteNFe();
		manifesto.setData(doc.getEventoDFe().getDataEvento());
		manifesto.setStatusType(STATUS_MANIFESTO_VIGENTE.fromTipoEvento(doc.getEventoDFe().getTipoEventoType()));
		manifesto.setUsuario("oobj.motor");
		manifesto.setNomeUsuario("OOBJ Motor");
		return manifesto ;
	}

	private boolean isManifestoDestinatario(DocumentoEventoDFe<? extends EventoDFe> doc) {
		
		if(TIPO_EVENTO_DFE.CIENCIA_OPERACAO.equals(doc.getEventoDFe().getTipoEventoType()) ||
		    	TIPO_EVENTO_DFE.CONFIRMACAO_OPERACAO.equals(doc.getEventoDFe().getTipoEventoType()) ||
		    	TIPO_EVENTO_DFE.DESCONHECIMENTO_OPERACAO.equals(doc.getEventoDFe().getTipoEventoType()) ||
		    	TIPO_EVENTO_DFE.OPERACAO_NAO_REALIZADA.equals(doc.getEventoDFe().getTipoEventoType())) {
			return true;
		} 
		
		return false;
	}

	
	
	/**
	 * Decided entirely by the event's cstat type; used both for the early return in processar and
	 * for the manifest update.
	 */
	private boolean isEventoRegistrado(DocumentoEventoDFe<? extends EventoDFe> doc) {
		return doc.getEventoDFe().getCstatType().isEventoRegistrado();
	}

	private String getQueryUpdateManifestoVigente(Class<? extends DFe> clazz) {
		// Uses the simple class name as the entity name and named parameters, whereas the lookups
		// above use fully qualified names and positional parameters.
		return String.format("update %s set manifestoVigente.data = :data, manifestoVigente.usuario = :usuario, manifestoVigente.status = :status, manifestoVigente.nomeUsuario = :nomeUsuario "
				+ " where chaveAcesso = :ch and tipoAmbiente = :tpa", clazz.getSimpleName() );
	}
	
	private void setParametersQueryUpdateManifestoVigente(DocumentoEventoDFe<? extends EventoDFe> doc, ManifestoVigenteNFe manifestoVigente, Query query) {
		query.setParameter("data", manifestoVigente.getData());
		query.setParameter("usuario", manifestoVigente.getUsuario());
		// Binds getStatus, while the log line before executeUpdate prints getStatusType.
		query.setParameter("status", manifestoVigente.getStatus());
		query.setParameter("nomeUsuario", manifestoVigente.getNomeUsuario());
		query.setParameter("ch", doc.getChaveAcesso());
		query.setParameter("tpa", doc.getTipoAmbiente());
	}
}
