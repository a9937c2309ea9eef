/*
 * Rewrites the cfop column of the DFe linked to each document with the distinct CFOP codes of its
 * NF-e items. In batch mode, executar reads the last processed id from MEConfig and loads the next
 * pack in ascending id order. It works only while the active flag is true. Each record is updated
 * under a Hazelcast lock keyed by its DFe, in its own transaction, which is committed only if the
 * update changed a row. The last id is saved after every record, even a failed one, so failures
 * are not retried. posProcessamento switches the flag off when run ends.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.AbstractSincronizadorDFe;
import br.com.zenmeren.dao.sync.ResultadosPacoteMigracao;
import br.com.zenmeren.lock.LockManager;
import br.com.zenmeren.lock.LockManagerFactory;
import br.com.zenmeren.lock.LockProvider;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.nfe.AbstractNFe;
import br.com.zenmeren.model.xml.wrapper.XmlWrapperFactory;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlEnviDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlDetNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;
import br.com.zenmeren.model.xml.wrapper.support.XmlWrapperException;
import br.com.zenmeren.nfe.MEConfig;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public abstract class MigrationTaskCFOP<T extends DocumentoDFe<D>, D extends AbstractNFe> extends MigrationTaskBase {

	private static final Logger LOG = Logger.getLogger(MigrationTaskCFOP.class);

	private static final Logger LOG_INCONSISTENCIAS = Logger.getLogger("INCONSISTENCIA_MIGRACAO");

	/**
	 * MEConfig key holding the last processed id. The two constructors use different prefixes
	 * ("ULTIMA_MIGRACAO_CFOP_" versus "ULTIMA_MIGRACAO_"), so they track progress under separate
	 * keys for the same class.
	 */
	private final String ultimoIdKey;

	private final Class<T> clazz;

	protected final LockManager lockManager;

	/**
	 * Unlike ultimoIdKey, this flag key is the same for both constructors.
	 */
	private final String CHAVE_MIGRACAO_CFOP_ATIVA;

	protected MigrationTaskCFOP(EntityManagerFactory emanagerFactory, Class<T> clazz, int packSize) {
		super(emanagerFactory, packSize);
		this.clazz = clazz;
		this.ultimoIdKey = new StringBuilder("ULTIMA_MIGRACAO_CFOP_").append(clazz.getSimpleName()).toString();
		this.lockManager = LockManagerFactory.getFactory(LockProvider.HAZELCAST).getLockManager();
		this.CHAVE_MIGRACAO_CFOP_ATIVA = new StringBuilder("ULTIMA_MIGRACAO_CFOP_ATIVO_")
			.append(clazz.getSimpleName()).toString();
	}

	protected MigrationTaskCFOP(EntityManagerFactory emanagerFactory, Class<T> clazz) {
		super(emanagerFactory);
		this.clazz = clazz;
		this.ultimoIdKey = new StringBuilder("ULTIMA_MIGRACAO_").append(clazz.getSimpleName()).toString();
		this.lockManager = LockManagerFactory.getFactory(LockProvider.HAZELCAST).getLockManager();
		this.CHAVE_MIGRACAO_CFOP_ATIVA = new StringBuilder("ULTIMA_MIGRACAO_CFOP_ATIVO_")
			.append(clazz.getSimpleName()).toString();
	}

	/**
	 * Processes one record found by primary key. It ignores both the active flag and the saved
	 * last id, and leaves them unchanged.
	 */
	public final void executarRegistro(long id) {
		EntityManager emanager = emanagerFactory.createEntityManager();
		try {
			T source = getSingle(emanager, clazz, id);
			processarRegistro(emanager, id, source);
		} finally {
			emanager.close();
		}
	}

	@Override
	protected ResultadosPacoteMigracao executar(EntityManager emanager) {
		int contador = 0;
		// The default 0L, combined with the "id > :id" template, makes the first run start from
		// the lowest id.
		final Long lastId = MEConfig.getInstance().getLong(ultimoIdKey, 0L);
		final List<T> pack = getNextPack(emanager, clazz, lastId);

		// The pack is loaded even when the flag is off. An inactive flag returns (0, 0), so run
		// stops after a single pass and posProcessamento writes false again.
		boolean migracaoAtiva = MEConfig.getInstance().getBoolean(CHAVE_MIGRACAO_CFOP_ATIVA, Boolean.FALSE);
		if(migracaoAtiva){
			if (pack.isEmpty()) {
				LOG.info(String.format("Nenhum registro de %s encontrado desde a ultima migracao (ultimo registro migrado id=%d)",
						clazz.getSimpleName(), lastId));
			} else {
				contador = processarPack(emanager, contador, lastId, pack);
			}

			LOG.info(new StringBuilder("Foram migrados: ").append(contador).append(" registros CFOP's de um total de ").append(pack.size())
					.append(" com sucesso.").toString());

			// Reports the pack size as total, so run keeps looping while packs are non-empty, even
			// if every record in them failed.
			return new ResultadosPacoteMigracao(pack.size(), contador);
		}

		LOG.info("Parametro de migração de CFOP está desativado");

		return new ResultadosPacoteMigracao(0, 0);

	}
	/**
	 * lastId and contador are local copies; the caller gets the count only through the return
	 * value.
	 */
	private int processarPack(EntityManager emanager, int contador, Long lastId, List<T> pack) {
		for (T source : pack) {

			try {
				// lastId is set before processing, so the finally block saves this record's id
				// whether it succeeds or fails.
				lastId = source.getId();

				MDC.put("idOrigem", lastId);

				MDC.put("tipoOrigem", source.getClass().getSimpleName());

				processarRegistro(emanager, lastId, source);

				contador++;

				setSucesso(true);

			} catch (Exception ex) {
				String msg = String.format(
						"Ocorreu um erro no processamento de CFOP da %s emitido com id = '%d'",
						clazz.getSimpleName(), lastId);

				LOG.error(msg, ex);
				LOG_INCONSISTENCIAS.warn(msg);
				LOG_INCONSISTENCIAS.trace("Detalhe do erro CFOP:", ex);

				setSucesso(false);
			} finally {
				// Saving after every record lets a stopped run resume right after the last
				// attempted id.
				MEConfig.getInstance().setProperty(ultimoIdKey, lastId);
				MDC.remove("idOrigem");
				MDC.remove("tipoOrigem");
			}

		}
		LOG.info(String.format("Foram processados '%d' registros CFOP's de %s", contador,
				clazz.getSimpleName()));
		emanager.clear();
		return contador;

	}

	private void processarRegistro(EntityManager emanager, Long lastId, T source) {
		if (accept()) {
			LOG.debug(String.format("[INICIO] - Iniciando processamento de CFOP %s com id: %d", clazz.getSimpleName(), lastId));
			processar(emanager, source);
			LOG.debug(String.format("[FIM] - registro CFOP de %s com id = '%d': PROCESSADO", clazz.getSimpleName(),
					lastId));
		} else {
			LOG.warn(String.format("[FIM] - registro CFOP de %s com id = '%d': IGNORADO", clazz.getSimpleName(), lastId));
		}
	}

	/**
	 * The lock is taken before the try, so a failing lock() leaves nothing to release. In the
	 * finally, the transaction is closed before unlock, so the commit or rollback happens while
	 * the lock is still held. sucesso stays false when no CFOPs are found or no row is updated,
	 * which causes a rollback.
	 */
	private void processar(EntityManager emanager, T documentoDFe) {
		String lockKey = AbstractSincronizadorDFe.obtemChaveUnicaLock(documentoDFe.getDFe());
		boolean sucesso = false;
		lockManager.lock(lockKey);
		
		EntityTransaction transaction = null;

		try {
			transaction = beginTransaction(emanager);
			
			String cfops  = mapearCFOPs(documentoDFe);
			
			// cfops is null when no XML could be mapped or when the document has at most one item.
			if(StringUtils.isNotBlank(cfops)){
				sucesso = atualizarCFOP(emanager, documentoDFe, cfops);
			}
			
		} finally {
			closeTransaction(transaction, sucesso);
			lockManager.unlock(lockKey);
		}

	}

	private boolean atualizarCFOP(EntityManager emanager, T documentoDFe, String cfops) {

		// This is a bulk JPQL update against the DFe's runtime class. It bypasses the persistence
		// context, so DFe entities already loaded do not see the new cfop.
		Query query = emanager.createQuery(getQueryUpdateCFOP(documentoDFe.getDFe().getClass()));
		query.setParameter("cfop", cfops);
		query.setParameter("id", documentoDFe.getDFe().getId());

		// Returns true only when at least one row changed; zero rows leads to a rollback.
		if (query.executeUpdate() > 0) {
			return true;
		}
		return false;
	}

	private String getQueryUpdateCFOP(Class<? extends AbstractNFe> clazz) {
		return String.format("update %s set cfop = :cfop where id = :id", clazz.getSimpleName());
	}

	protected final EntityTransaction beginTransaction(EntityManager emanager) {
		EntityTransaction transaction = emanager.getTransaction();
		transaction.begin();
		return transaction;
	}

	/**
	 * A null or already inactive transaction is left untouched.
	 */
	protected final void closeTransaction(EntityTransaction transaction, boolean commit) {
		if (transaction != null && transaction.isActive()) {
			if (commit) {
				transaction.commit();
			} else {
				transaction.rollback();
			}
		}
	}

	private String mapearCFOPs(DocumentoDFe<D> documentoDFe) {
		IXmlDFe xmlDFe = getXmlDFe(documentoDFe);
		
		if (xmlDFe != null) {
			// If the wrapper is not an IXmlNFe, this cast throws ClassCastException, which
			// processarPack records as a failure of that record.
			IXmlNFe xmlNFe = (IXmlNFe) xmlDFe;
			
			Set<String> cfops = new HashSet<String>();
			
			List<IXmlDetNFe> dets = xmlNFe.getDet();
	    	
	    	// Only documents with more than one item are processed. For example, items with CFOPs
	    	// 1111, 1111 and 2222 give the set {1111, 2222}. Its toString "[1111, 2222]" becomes
	    	// "1111, 2222", and HashSet does not guarantee that order.
	    	if(dets.size() > 1){
		    	for (IXmlDetNFe det : xmlNFe.getDet()) {
					cfops.add(det.getProduto().getCFOP());
				}
		    	
		    	return cfops.toString().replaceAll("\\[|\\]","");
	    	}else{
	    		LOG.info(String.format("%s id=%d com somente um produto não será processado a atualização de CFOP.",
					clazz.getSimpleName(), documentoDFe.getId()));
	    	}
		}

		return null;
	}

	private IXmlDFe getXmlDFe(DocumentoDFe<D> documentoDFe) {

		// The parser is chosen from the type detected in the stored XML: proc, envi, or a bare
		// DFe.
		TIPO_DOCUMENTO tipoDoc = TIPO_DOCUMENTO.identificaTipoDocumento(documentoDFe.getDados());

		if (tipoDoc.isProcDFe()) {
			return mapearXmlProc(documentoDFe);
		} else if (tipoDoc.isEnviDFe()) {
			return mapearXmlEnvi(documentoDFe);
		} else {
			return mapearXmlDfe(documentoDFe);
		}
	}
	
	private IXmlDFe mapearXmlProc(DocumentoDFe<D> documentoDFe) throws XmlWrapperException {

		String xml = documentoDFe.getDados();

		IXmlProcDFe procDFe = XmlWrapperFactory.getInstance().getXmlProcDFe(xml);

		// A proc is used only when it carries both the protocol and the DFe; otherwise null yields
		// no CFOPs.
		if ((procDFe.getXmlProtDFe() != null) && (procDFe.getXmlDFe() != null)) {
			return procDFe.getXmlDFe();
		}
		return null;

	}
	
	private IXmlDFe mapearXmlEnvi(DocumentoDFe<D> documentoDFe) throws XmlWrapperException {
		String xml = documentoDFe.getDados();

		IXmlEnviDFe enviDFe = XmlWrapperFactory.getInstance().getXmlEnviDFe(xml);

		// Envi and bare documents lack protocol data, so they are rebuilt as a proc from the DFe
		// entity's fields.
		IXmlProcDFe proc = converterXmlParaProc(documentoDFe, enviDFe.getDFe());

		if (proc != null) {
			return proc.getXmlDFe();
		}
		return null;

	}
	
	private IXmlDFe mapearXmlDfe(DocumentoDFe<D> documentoDFe) throws XmlWrapperException {
		
		String xml = documentoDFe.getDados();
		
		IXmlDFe xmlDfe = XmlWrapperFactory.getInstance().getXmlDFe(xml);
		
		IXmlProcDFe proc = converterXmlParaProc(documentoDFe, xmlDfe);
		
		if (proc != null) {
			return proc.getXmlDFe();
		}
		return null;
	}
	
	/**
	 * Produces a proc only when nProt is non-blank and dhRecbto is set; otherwise it returns null.
	 * As a side effect it replaces the document's dados and tipo with the built proc XML.
	 */
	private IXmlProcDFe converterXmlParaProc(DocumentoDFe<D> doc, IXmlDFe xmlDfe) throws XmlWrapperException {
		XmlWrapperFactory factory = XmlWrapperFactory.getInstance();

		DFe dfe = doc.getDFe();

		String versao = dfe.getVersaoAplicativoSefaz();
		String nProt = dfe.getNumeroProtocolo();
		Integer cStat = dfe.getCstat();
		Date dhRecbto = dfe.getDataProcessamento();
		String timeZoneDhRecbto = doc.getDFe().getTimeZoneDataProcessamento();
		
		String mensagemFisco = null;
		String codigoMensagemFisco = null;
		
		// Message fields are filled only for NF-e entities and stay null for any other DFe.
		if (dfe instanceof AbstractNFe) {
			AbstractNFe nfe = (AbstractNFe) dfe;
			mensagemFisco = nfe.getMensagemFisco();
			codigoMensagemFisco = nfe.getCodigoMensagemFisco();
		}

		if (StringUtils.isNotBlank(nProt) && (dhRecbto != null)) {
			LOG.debug("documento possui nProt e entao sera convertido para XmlProc");
			IXmlProcDFe xmlProc = factory.getXmlProcDFe(xmlDfe, versao, dhRecbto, timeZoneDhRecbto, nProt, cStat, mensagemFisco, codigoMensagemFisco);
			String xml = xmlProc.getXmlText();
			doc.setDados(xml);
			doc.setTipoDocumentoType(TIPO_DOCUMENTO.identificaTipoDocumento(xml));
			return xmlProc;
		}
		return null;
	}


	/**
	 * Hook to skip records; the default accepts every one.
	 */
	public boolean accept() {
		return true;
	}
	
	@Override
	public String getPackQueryTemplate() {
		// Walks ids upward from the saved id. The join fetch loads each record's dfe in the same
		// query, ready for getDFe.
		return "select bean from %s bean join fetch bean.dfe where bean.id > :id order by bean.id asc";
	}

	@Override
	protected void posProcessamento() {
		MEConfig.getInstance().setProperty(CHAVE_MIGRACAO_CFOP_ATIVA, false);
	}

}
