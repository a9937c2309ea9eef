/*
 * Turns a "TYPE=>json" message into the document-sharing entity for its model and applies it
 * through the sharing business service, holding a lock for that document. processar first looks up
 * the electronic message with the same access key. If there is none, the record is dropped by
 * returning null. Otherwise the message's environment is copied onto the record, because the lock
 * key is built from access key plus environment. The transaction and the lock are both released in
 * finally, whether the work succeeded or failed.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NCompartilhamentoDFeSinc;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.model.entidades.cfe.CompartilhamentoCFe;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoMDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoNFe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.utils.core.dao.sync.aop.SyncContext;

public abstract class AbstractSincronizadorCompartilhamentoDFe<S> extends AbstractSincronizadorDFe<S, CompartilhamentoDFe> {

  /**
   * Index of the ?1 positional parameter in the access-key query below.
   */
  private static final int P_CHAVE_ACESSO = 1;

  public AbstractSincronizadorCompartilhamentoDFe() {
    super();
  }

  @Override
  public CompartilhamentoDFe processar(SyncContext context, CompartilhamentoDFe destination) throws Exception {

    EntityManager emanager = context.emanager;

    // A null here means the document this sharing refers to is not stored yet, so nothing is
    // processed.
    EMensagemEletronicaPojo eme = this.getMensagemEletronica(destination, emanager);

    if (eme == null) {
      return null;
    } else {
      // Must run before obtemChaveUnicaLock, which reads the environment type to build the key.
      destination.setTipoAmbienteType(eme.getAmbiente());
    }

    final String lockKey = obtemChaveUnicaLock(destination);
    boolean sucesso = false;
    // Acquired before the try, so a failure to lock never reaches the unlock in finally.
    lockManager.lock(lockKey);
    EntityTransaction transaction = null;
    try {
      transaction = beginTransaction(emanager);
      // The business service gets a child context built from the caller's context and the record's
      // own data.
      CompartilhamentoDFe<? extends DFe> result = getNegocio().processar(new SyncContext(context, destination.getData()), destination);
      // Flushing inside the try means a database error surfaces here and leaves sucesso false for
      // closeTransaction.
      context.emanager.flush();
      sucesso = true;
      return result;
    } finally {
      closeTransaction(transaction, sucesso);
      lockManager.unlock(lockKey);
    }
  }

  @Override
  public CompartilhamentoDFe desserializar(String data) throws IOException {
    // Splits at the first "=>": "NFE=>{...}" gives type "NFE" and JSON "{...}". Without the
    // separator, type is the whole string and the JSON part is empty.
    String type = StringUtils.substringBefore(data, "=>");
    String jsonContent = StringUtils.substringAfter(data, "=>");

    // These labels match the prefixes produced by getPrefixModelo in the base class.
    switch (type) {
    case "NFE":
      return desserializarCompartilhamento(jsonContent, "nfe", CompartilhamentoNFe.class);
    case "NFCE":
      return desserializarCompartilhamento(jsonContent, "nfce", CompartilhamentoNFCe.class);
    case "CTE":
      return desserializarCompartilhamento(jsonContent, "cte", CompartilhamentoCTe.class);
    case "MDFE":
      return desserializarCompartilhamento(jsonContent, "mdfe", CompartilhamentoMDFe.class);
    case "SAT_CFE":
      return desserializarCompartilhamento(jsonContent, "cfe", CompartilhamentoCFe.class);
    default:
      throw new IllegalArgumentException("Formato de mensagem invalido. Formato deve ser '(NFE|NFCE|CTE|MDFE|SAT_CFE)=>json'");
    }
  }

  /**
   * Copying jMapper keeps its lenient settings, and registering the named module only affects the
   * copy.
   */
  private CompartilhamentoDFe desserializarCompartilhamento(String jsonContent, String moduleName, Class<? extends CompartilhamentoDFe> type) throws IOException {
    SimpleModule module = new SimpleModule(moduleName);
    ObjectMapper mapper = jMapper.copy().registerModule(module);
    return mapper.readValue(jsonContent, type);
  }

  private EMensagemEletronicaPojo getMensagemEletronica(CompartilhamentoDFe destination, EntityManager emanager) {

    // setMaxResults(1) lets getSingleResult return the first row when several messages share the
    // access key, instead of failing.
    Query q = emanager.createQuery(String.format("FROM %s WHERE chaveAcessoString = ?1", EMensagemEletronicaPojo.class.getName()));
    q.setParameter(P_CHAVE_ACESSO, destination.getChaveAcesso());
    q.setMaxResults(1);
    try {
      return (EMensagemEletronicaPojo) q.getSingleResult();
    } catch (NoResultException e) {
      return null;
    }
  }

  /**
   * The service is looked up from the factory on every call rather than cached.
   */
  private NCompartilhamentoDFeSinc getNegocio() {
    return FactoryUtil.getFactory().get(NCompartilhamentoDFeSinc.class);
  }

}
