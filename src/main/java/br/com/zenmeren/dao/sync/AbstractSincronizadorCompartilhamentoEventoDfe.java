/*
 * Deserializes a "TYPE=>json" message into the sharing entity for an electronic-document event and
 * applies it through the event-sharing business service, under a per-document lock and inside a
 * transaction. processar first finds the stored event for the access key. The entity class
 * searched depends on the document model, and CFe models are never searched. A missing event drops
 * the record by returning null. Otherwise the event's environment and event type are copied onto
 * the record and an unset PDF flag becomes false. Only then is the lock taken and the business
 * call made. converter returns null, so this synchronizer only handles incoming messages.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NCompartilhamentoEventoDFeSinc;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.ModeloEntidadeAntigaUtils;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.model.entidades.cfe.CompartilhamentoEventoCFe;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoEventoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoEventoMDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoEventoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoEventoNFe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.utils.core.dao.sync.aop.SyncContext;

public abstract class AbstractSincronizadorCompartilhamentoEventoDfe<S>extends AbstractSincronizadorDFe<S, CompartilhamentoEventoDFe> {

  public AbstractSincronizadorCompartilhamentoEventoDfe() {
    super();
  }

  @Override
  public CompartilhamentoEventoDFe converter(S source) {
    // Returning null makes transform in the base class produce an empty string for every source.
    return null;
  }

  @Override
  public CompartilhamentoEventoDFe desserializar(String data) throws IOException {
    // Same "TYPE=>json" split as the document-sharing synchronizer; an unrecognised type,
    // including a string with no separator, throws IllegalArgumentException.
    String type = StringUtils.substringBefore(data, "=>");
    String jsonContent = StringUtils.substringAfter(data, "=>");

    switch (type) {
    case "NFE":
      return desserializarCompartilhamento(jsonContent, "nfe", CompartilhamentoEventoNFe.class);
    case "NFCE":
      return desserializarCompartilhamento(jsonContent, "nfce", CompartilhamentoEventoNFCe.class);
    case "CTE":
      return desserializarCompartilhamento(jsonContent, "cte", CompartilhamentoEventoCTe.class);
    case "MDFE":
      return desserializarCompartilhamento(jsonContent, "mdfe", CompartilhamentoEventoMDFe.class);
    case "SAT_CFE":
      return desserializarCompartilhamento(jsonContent, "cfe", CompartilhamentoEventoCFe.class);
    default:
      throw new IllegalArgumentException("Formato de mensagem invalido. Formato deve ser '(NFE|NFCE|CTE|MDFE|SAT_CFE)=>json'");
    }
  }

  private CompartilhamentoEventoDFe desserializarCompartilhamento(String jsonContent, String moduleName, Class<? extends CompartilhamentoEventoDFe> type) throws IOException {
    SimpleModule module = new SimpleModule(moduleName);
    ObjectMapper mapper = jMapper.copy().registerModule(module);
    return mapper.readValue(jsonContent, type);
  }

  @Override
  public CompartilhamentoEventoDFe processar(SyncContext context, CompartilhamentoEventoDFe destination) throws Exception {

    EntityManager emanager = context.emanager;

    // Null covers both a CFe model and an event not yet stored; either way nothing is persisted.
    EEventoDFe eventoDfe = this.fetchEvento(destination, emanager);

    if (eventoDfe == null) {
      return null;
    } else {
      // The environment comes from the stored event and is needed by obtemChaveUnicaLock below.
      destination.setTipoAmbienteType(eventoDfe.getTpAmb());
      destination.setTipoEventoType(eventoDfe.getTipoEvento());
    }

    // A sharing that arrives without the PDF flag is recorded as not having shared the PDF.
    if (destination.getCompartilhouPdf() == null) {
      destination.setCompartilhouPdf(false);
    }

    final String lockKey = obtemChaveUnicaLock(destination);
    boolean sucesso = false;
    // The lock key uses access key and environment, so concurrent messages for the same document
    // in the same environment run one at a time.
    lockManager.lock(lockKey);
    EntityTransaction transaction = null;
    try {
      transaction = beginTransaction(emanager);
      CompartilhamentoEventoDFe<? extends DFe> result = getNegocio().processar(new SyncContext(context, destination.getData()), destination);
      // Flushing before setting sucesso makes write errors surface inside the try, so the
      // transaction is closed as failed.
      context.emanager.flush();
      sucesso = true;
      return result;
    } finally {
      closeTransaction(transaction, sucesso);
      lockManager.unlock(lockKey);
    }

  }

  private EEventoDFe fetchEvento(CompartilhamentoEventoDFe destination, EntityManager emanager) {

    // The model is read from the access key, so it decides which event table is queried.
    MODELO_ME modelo = destination.getChaveAcessoType().getModelo();

    // CFe events have no lookup here, so every CFe event sharing ends with processar returning
    // null.
    if (modelo.isCfe()) {
      return null;
    } else {
      // Example: an NFe model maps to the NFe event entity, and the query below is built with that
      // class name.
      Class clazzEvento = ModeloEntidadeAntigaUtils.getClasseEventoFromModelo(modelo);
      Query q = emanager.createQuery(String.format("FROM %s WHERE chaveAcessoString = ?1", clazzEvento.getName()));
      q.setParameter(1, destination.getChaveAcesso());
      // With one row at most, duplicates for the same access key do not make getSingleResult fail.
      q.setMaxResults(1);
      try {
        return (EEventoDFe) q.getSingleResult();
      } catch (NoResultException e) {
        return null;
      }
    }
  }

  private NCompartilhamentoEventoDFeSinc getNegocio() {
    return FactoryUtil.getFactory().get(NCompartilhamentoEventoDFeSinc.class);
  }
}
