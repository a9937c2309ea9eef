/*
 * Fills NFeReferenciada rows from stored NF-e XML, one row per referenced access key, and runs
 * only while an MEConfig flag is true. executar reads the last-id checkpoint and fetches a pack.
 * processarPack loops over it, tagging the MDC and moving the checkpoint after each record.
 * processarRegistro resolves the document's XML through getXmlDFe, which turns envi or bare forms
 * into a proc only when protocol data exists. It collects the referenced keys and persists them in
 * processar under a per-document distributed lock and one transaction. posProcessamento turns the
 * flag off, so later runs do nothing until it is set again.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.AbstractSincronizadorDFe;
import br.com.zenmeren.dao.sync.ResultadosPacoteMigracao;
import br.com.zenmeren.lock.LockManager;
import br.com.zenmeren.lock.LockManagerFactory;
import br.com.zenmeren.lock.LockProvider;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.entidades.nfe.NFeReferenciada;
import br.com.zenmeren.model.xml.wrapper.XmlWrapperFactory;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlEnviDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;
import br.com.zenmeren.model.xml.wrapper.support.XmlWrapperException;
import br.com.zenmeren.nfe.MEConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public abstract class MigrationTaskNFeReferenciada extends MigrationTaskBase {

  private static final Logger LOG = Logger.getLogger(MigrationTaskNFeReferenciada.class);
  private static final Logger LOG_INCONSISTENCIAS = Logger.getLogger("INCONSISTENCIA_MIGRACAO");
  private final String ultimoIdKey;
  private final Class<DocumentoNFe> clazz;
  /**
   * Hazelcast-backed lock manager; processar locks on the document's unique key so no other holder
   * of that key runs at the same time as its inserts.
   */
  protected final LockManager lockManager;
  /**
   * MEConfig boolean key, e.g. "ULTIMA_MIGRACAO_NFEREF_ATIVO_DocumentoNFe"; read with false as the
   * default, so the task stays idle until the flag is set.
   */
  private final String CHAVE_MIGRACAO_NFEREF_ATIVA;
  
  @SuppressWarnings("unchecked")
  protected MigrationTaskNFeReferenciada(final EntityManagerFactory emanagerFactory, final Class<DocumentoNFe> clazz, final int packSize) {
    super(emanagerFactory, packSize);
    this.clazz = clazz;
    // E.g. "ULTIMA_MIGRACAO_NFEREF_DocumentoNFe".
    ultimoIdKey = new StringBuilder("ULTIMA_MIGRACAO_NFEREF_").append(clazz.getSimpleName()).toString();
    lockManager = LockManagerFactory.getFactory(LockProvider.HAZELCAST).getLockManager();
    CHAVE_MIGRACAO_NFEREF_ATIVA = new StringBuilder("ULTIMA_MIGRACAO_NFEREF_ATIVO_").append(clazz.getSimpleName()).toString();
  }

  @SuppressWarnings("unchecked")
  protected MigrationTaskNFeReferenciada(final EntityManagerFactory emanagerFactory, final Class<DocumentoNFe> clazz) {
    super(emanagerFactory);
    this.clazz = clazz;
    ultimoIdKey = new StringBuilder("ULTIMA_MIGRACAO_").append(clazz.getSimpleName()).toString();
    lockManager = LockManagerFactory.getFactory(LockProvider.HAZELCAST).getLockManager();
    CHAVE_MIGRACAO_NFEREF_ATIVA = new StringBuilder("ULTIMA_MIGRACAO_NFEREF_ATIVO_").append(clazz.getSimpleName()).toString();
  }

  /**
   * Does not check the active flag or move the checkpoint; it opens and always closes its own
   * EntityManager, and runtime failures reach the caller.
   */
  public final void executarRegistro(long id) {
    final EntityManager emanager = emanagerFactory.createEntityManager();
    try {
      final DocumentoNFe source = getSingle(emanager, clazz, id);
      processarRegistro(emanager, id, source);
    } finally {
      emanager.close();
    }
  }

  /**
   * Executa a migracao
   * 
   * @return o total de itens no pacote e o total de itens migrados
   */
  @Override
  protected ResultadosPacoteMigracao executar(final EntityManager emanager) {
    int contador = 0;
    // Starts from 0 when no checkpoint is stored; the order of the pack comes from the base
    // class's query template, which this class does not override.
    Long lastId = MEConfig.getInstance().getLong(ultimoIdKey, 0L);
    final List<DocumentoNFe> pack = getNextPack(emanager, clazz, lastId);
    boolean migracaoAtiva = MEConfig.getInstance().getBoolean(CHAVE_MIGRACAO_NFEREF_ATIVA, Boolean.FALSE);
    
    // When the flag is off it returns (0, 0) and leaves the checkpoint as it was.
    if (migracaoAtiva) {
      
      if (pack.isEmpty()) {
        LOG.info(String.format("Nenhum registro de %s encontrado desde a ultima migracao de NF-e Referenciadas (ultimo registro migrado id=%d)", clazz.getSimpleName(),
            lastId));
      } else {
        contador = processarPack(emanager, contador, lastId, pack);
      }
      
      LOG.info(new StringBuilder("Foram migrados: ").append(contador).append(" registros NFREF's de um total de ").append(pack.size()).append(" com sucesso.").toString());
      
      return new ResultadosPacoteMigracao(pack.size(), contador);
    } else {
      LOG.info("Parametro de migração de NF-e Referenciada está desativado");
      return new ResultadosPacoteMigracao(0, 0);
    }
  }

  /**
   * lastId is a local copy, so progress is kept only through MEConfig; contador starts from the
   * caller's value and the new total is returned.
   */
  private int processarPack(EntityManager emanager, int contador, Long lastId, final List<DocumentoNFe> pack) {
    for (final DocumentoNFe source : pack) {
      try {
        lastId = source.getId();
        MDC.put("idOrigem", lastId);
        MDC.put("tipoOrigem", source.getClass().getSimpleName());

        processarRegistro(emanager, lastId, source);
        contador++;
        setSucesso(true);
      } catch (final Exception ex) {
        final String msg = String.format("Ocorreu um erro no processamento de NF-e Referenciada da %s emitido com id = '%d'", clazz.getSimpleName(), lastId);
        LOG.error(msg, ex);
        LOG_INCONSISTENCIAS.warn(msg);
        LOG_INCONSISTENCIAS.trace("Detalhe do erro NFREF:", ex);
        setSucesso(false);
      } finally {
        // The checkpoint advances even after a failure; executarRegistro can redo that document by
        // id.
        MEConfig.getInstance().setProperty(ultimoIdKey, lastId);
        MDC.remove("idOrigem");
        MDC.remove("tipoOrigem");
      }
    }
    LOG.info(String.format("Foram processados '%d' registros NFREF's de %s", contador, clazz.getSimpleName()));
    // Detaches the pack's documents and the persisted references.
    emanager.clear();
    return contador;
  }

  /**
   * Mapping runs before accept. A document with no referenced keys, or whose XML yields no DFe, is
   * only logged as ignored, and processarPack still counts it.
   */
  private void processarRegistro(EntityManager emanager, final Long lastId, final DocumentoNFe source) {
    List<NFeReferenciada> nfesReferenciadas = mapearNFeRef(source);

    if (accept(nfesReferenciadas)) {
      LOG.debug(String.format("[INICIO] - Iniciando processamento de NFREF %s com id: %d", clazz.getSimpleName(), lastId));
      processar(emanager,source,nfesReferenciadas);
      LOG.debug(String.format("[FIM] - registro NFREF de %s com id = '%d': PROCESSADO", clazz.getSimpleName(), lastId));
    } else {
      LOG.warn(String.format("[FIM] - registro NFREF de %s com id = '%d': IGNORADO", clazz.getSimpleName(), lastId));
    }
  }

  /**
   * Takes the lock before the transaction and releases it after the transaction closes. sucesso
   * turns true only after every insert, so any exception rolls everything back. If begin throws,
   * transaction stays null and only the unlock runs.
   */
  private void processar(EntityManager emanager,DocumentoNFe documentoDFe, List<NFeReferenciada> nfesReferenciadas) {
    String lockKey = AbstractSincronizadorDFe.obtemChaveUnicaLock(documentoDFe.getDFe());
    boolean sucesso = false;
    lockManager.lock(lockKey);
    EntityTransaction transaction = null;
    try {
      transaction = beginTransaction(emanager);
      for(NFeReferenciada ref:nfesReferenciadas){
        emanager.persist(ref);
        // Flushing after each persist makes a failing insert throw at that row, inside the
        // transaction.
        emanager.flush();
      }
      sucesso = true;
    } finally {
      closeTransaction(transaction, sucesso);
      lockManager.unlock(lockKey);
    }
  }

  protected final EntityTransaction beginTransaction(EntityManager emanager) {
    final EntityTransaction transaction = emanager.getTransaction();
    transaction.begin();
    return transaction;
  }

  /**
   * Does nothing for a null or already-ended transaction, so the finally in processar can call it
   * whatever happened before.
   */
  protected final void closeTransaction(final EntityTransaction transaction, final boolean commit) {
    if (transaction != null && transaction.isActive()) {
      if (commit) {
        transaction.commit();
      } else {
        transaction.rollback();
      }
    }
  }

  /**
   * Casts the wrapper to IXmlNFe, so the XML must be an NF-e. Keys come from a Set, so each key
   * yields one row linked to the document's NFe. With no XML or no keys it returns the empty list.
   */
  private List<NFeReferenciada> mapearNFeRef(DocumentoNFe documentoDFe) {
    final IXmlDFe xmlDFe = getXmlDFe(documentoDFe);
    if (xmlDFe != null) {
      IXmlNFe xmlNFe = (IXmlNFe) xmlDFe;
      Set<String> chavesAcessoReferenciadas = xmlNFe.getChavesAcessoNFesReferenciadas();
      if(chavesAcessoReferenciadas.size() > 0){
        List<NFeReferenciada> nfesReferenciadas = new ArrayList<>();
        for(String chaveAcessoReferenciada : chavesAcessoReferenciadas){
          NFeReferenciada ref = new NFeReferenciada();
          ref.setNFe(documentoDFe.getDFe());
          ref.setChaveAcesso(chaveAcessoReferenciada);
          nfesReferenciadas.add(ref);
        }
        return nfesReferenciadas;
      }
    }
    return Collections.emptyList();
  }

  /**
   * Picks the parser from the type found in the stored dados: a proc is read directly, an envi
   * gives up its inner DFe, and anything else is parsed as a bare DFe. The last two both pass
   * through converterXmlParaProc.
   */
  private IXmlDFe getXmlDFe(final DocumentoNFe documentoDFe) {
    final TIPO_DOCUMENTO tipoDoc = TIPO_DOCUMENTO.identificaTipoDocumento(documentoDFe.getDados());
    if (tipoDoc.isProcDFe()) {
      return mapearXmlProc(documentoDFe);
    } else if (tipoDoc.isEnviDFe()) {
      return mapearXmlEnvi(documentoDFe);
    }
    return mapearXmlDfe(documentoDFe);
  }

  private IXmlDFe mapearXmlProc(final DocumentoNFe documentoDFe) throws XmlWrapperException {
    final String xml = documentoDFe.getDados();
    final IXmlProcDFe procDFe = XmlWrapperFactory.getInstance().getXmlProcDFe(xml);

    // A proc counts only when it has both the protocol and the document; otherwise null makes the
    // document be ignored.
    if ((procDFe.getXmlProtDFe() != null) && (procDFe.getXmlDFe() != null)) {
      return procDFe.getXmlDFe();
    } else {
      return null;// nao e possivel adicionar informacoes de envio sem o
                  // protocolo de retorno
    }
  }

  private IXmlDFe mapearXmlEnvi(final DocumentoNFe documentoDFe) throws XmlWrapperException {
    final String xml = documentoDFe.getDados();
    final IXmlEnviDFe enviDFe = XmlWrapperFactory.getInstance().getXmlEnviDFe(xml);
    final IXmlProcDFe proc = converterXmlParaProc(documentoDFe, enviDFe.getDFe());
    if (proc != null) {
      return proc.getXmlDFe();
    } else {
      return null;// nao e possivel adicionar informacoes de envio sem o
                  // protocolo de retorno
    }
  }

  private IXmlDFe mapearXmlDfe(final DocumentoNFe documentoDFe) throws XmlWrapperException {
    final String xml = documentoDFe.getDados();
    final IXmlDFe xmlDfe = XmlWrapperFactory.getInstance().getXmlDFe(xml);
    final IXmlProcDFe proc = converterXmlParaProc(documentoDFe, xmlDfe);
    if (proc != null) {
      return proc.getXmlDFe();
    } else {
      return null;// nao e possivel adicionar informacoes de envio sem o
                  // protocolo de retorno
    }

  }

  /**
   * Builds a proc from the NFe's protocol fields only when nProt is not blank and the processing
   * date is set. E.g. nProt "  " or a null date gives null, so the document is ignored. On success
   * it also replaces the document's dados with the proc XML and resets its type.
   */
  private IXmlProcDFe converterXmlParaProc(final DocumentoNFe doc, final IXmlDFe xmlDfe) throws XmlWrapperException {
    final XmlWrapperFactory factory = XmlWrapperFactory.getInstance();
    final NFe dfe = doc.getDFe();

    final String versao = dfe.getVersaoAplicativoSefaz();
    final String nProt = dfe.getNumeroProtocolo();
    final Integer cStat = dfe.getCstat();
    final Date dhRecbto = dfe.getDataProcessamento();
    final String timeZoneDhRecebto = dfe.getTimeZoneDataProcessamento();
    final String mensagemFisco = dfe.getMensagemFisco();
    final String codigoMensagemFisco = dfe.getCodigoMensagemFisco();

    if (StringUtils.isNotBlank(nProt) && (dhRecbto != null)) {
      LOG.debug("documento possui nProt e entao sera convertido para XmlProc");
      final IXmlProcDFe xmlProc = factory.getXmlProcDFe(xmlDfe, versao, dhRecbto, timeZoneDhRecebto, nProt, cStat, mensagemFisco, codigoMensagemFisco);
      final String xml = xmlProc.getXmlText();
      doc.setDados(xml);
      doc.setTipoDocumentoType(TIPO_DOCUMENTO.identificaTipoDocumento(xml));

      return xmlProc;
    } else {
      return null;// nao e possivel adicionar informacoes de envio sem o
                  // protocolo de retorno
    }
  }

  
  /**
   * Metodo que indica se as NF-e referenciadas serao enviadas para a sincronizacao.
   * 
   * @param nfesReferenciadas As NF-e referenciadas a serem verificadas
   * @return TRUE se devera ser sincronizado
   */
  public boolean accept(final List<NFeReferenciada> nfesReferenciadas) {
    // True only for a non-null, non-empty list.
    return CollectionUtils.isNotEmpty(nfesReferenciadas);
  }
  
  @Override
  protected void posProcessamento() {
    // Clears the active flag; until something sets it again, executar returns (0, 0).
    MEConfig.getInstance().setProperty(CHAVE_MIGRACAO_NFEREF_ATIVA, false);
  }

}
