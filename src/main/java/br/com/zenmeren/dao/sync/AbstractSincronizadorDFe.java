/*
 * Base for synchronizers that move electronic documents between systems as JSON text. It builds
 * the shared tools that subclasses use: a ModelMapper, a lenient Jackson ObjectMapper and a
 * Hazelcast lock manager. On the sending side, transform converts a source into D and writes it as
 * JSON, and getPrefixModelo yields the "TYPE=>" label that subclass desserializar methods split
 * on. On the receiving side, processarMensagemRecebida deserializes context.data and hands the
 * result to processar. Static helpers build "SYN_" lock keys so that all synchronizers lock a
 * given document under a common naming scheme.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.lock.LockManager;
import br.com.zenmeren.lock.LockManagerFactory;
import br.com.zenmeren.lock.LockProvider;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.dfe.IEventoDFe;
import br.com.zenmeren.model.entidades.dfe.Compartilhamento;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.support.ChaveUnicaUtil;
import br.com.zenmeren.model.support.Migravel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.modelmapper.ModelMapper;
import org.utils.core.dao.sync.aop.AbstractSincronizador;
import org.utils.core.dao.sync.aop.SyncContext;

public abstract class AbstractSincronizadorDFe<S, D> extends AbstractSincronizador<S, D> {

  /**
   * Separates the model label from the JSON payload, e.g. "CTE=>{...}".
   */
  final static String PREFIX_SEPARATOR = "=>";

  protected final ModelMapper mapper;
  protected final ObjectMapper jMapper;
  /**
   * Initialised before the constructor body runs, once per synchronizer instance.
   */
  protected final LockManager lockManager = LockManagerFactory.getFactory(LockProvider.HAZELCAST).getLockManager();

  public AbstractSincronizadorDFe() {
    super();
    this.mapper = ModelMapperFactory.getInstance().getMapper();
    jMapper = new ObjectMapper();
    // Incoming JSON is read leniently. Unknown fields are ignored, a null for a primitive gives
    // its default, numbers are accepted for enums, a single value fills an array field, and
    // unknown enum names become null.
    jMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false)
        .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, false)
        .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

    // Dates use the medium date-time style of the JVM's default locale, so writer and reader need
    // matching locales for dates to round-trip.
    jMapper.setDateFormat(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
  }

  public String transform(S source) throws Exception {

    // Stays empty when converter returns null, so callers get "" rather than "null".
    String transformedObject = "";

    D dest = converter(source);

    if (dest != null) {
      transformedObject = jMapper.writeValueAsString(dest);
    }

    return transformedObject;

  }

  /**
   * Deserialization happens before processar, so a malformed payload throws before any lock or
   * transaction is taken.
   */
  public D processarMensagemRecebida(SyncContext context) throws Exception {
    return processar(context, this.desserializar(context.data));
  }

  public abstract D converter(S source);

  public abstract D desserializar(String data) throws IOException;

  public abstract D processar(SyncContext context, D destination) throws Exception;

  /**
   * Example: an NFCe model gives "NFCE=>", and a CFe model gives "SAT_CFE=>". A null model, or one
   * that matches none of the checks, gives "".
   */
  final String getPrefixModelo(MODELO_ME modelo) {
    if (modelo != null) {
      if (modelo.isNfe()) {
        return "NFE" + AbstractSincronizadorDFe.PREFIX_SEPARATOR;
      } else if (modelo.isCte()) {
        return "CTE" + AbstractSincronizadorDFe.PREFIX_SEPARATOR;
      } else if (modelo.isNfce()) {
        return "NFCE" + AbstractSincronizadorDFe.PREFIX_SEPARATOR;
      } else if (modelo.isMdfe()) {
        return "MDFE" + AbstractSincronizadorDFe.PREFIX_SEPARATOR;
      } else if (modelo.isCfe()) {
        return "SAT_CFE" + AbstractSincronizadorDFe.PREFIX_SEPARATOR;
      }
      return "";
    } else {
      return "";
    }
  }

  final protected void preencheTipoMigracao(SyncContext context, Migravel migravel) {
    // Only MIGRATION and SYNCRONIZATION have their own mapping; any other context type is recorded
    // as ORIGINAL.
    switch (context.migrationType) {
    case MIGRATION:
      migravel.setTipoMigracao(Migravel.TIPO.MIGRADO);
      break;
    case SYNCRONIZATION:
      migravel.setTipoMigracao(Migravel.TIPO.SINCRONIZADO);
      break;
    default:
      migravel.setTipoMigracao(Migravel.TIPO.ORIGINAL);
      break;
    }
  }

  /**
   * The customized XML and its type come from the lot's first message, while access key,
   * environment and migration type are copied from the given document. The creation date is set to
   * the current time.
   */
  final void setDadosComunsConteudoCustomizado(ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado, ELotePojo source, DFe dfe) {

    conteudoCustomizado.setXmlCustomizado(source.getPrimeiraME().getXmlConteudoCustomizado());
    conteudoCustomizado.setTipoXmlCustomizado(source.getPrimeiraME().getTipoConteudoCustomizado());
    conteudoCustomizado.setChaveAcesso(dfe.getChaveAcesso());
    conteudoCustomizado.setTipoAmbiente(dfe.getTipoAmbiente());
    conteudoCustomizado.setTipoMigracao(dfe.getTipoMigracao());
    conteudoCustomizado.setDataCriacao(new Date());

  }

  /**
   * Event key: "SYN_" followed by the unique key built from the event's access key and
   * environment.
   */
  public static String obtemChaveUnicaLock(IEventoDFe iEventoDfe) {
    return "SYN_" + ChaveUnicaUtil.getChaveUnica(iEventoDfe.getChaveAcessoType(), iEventoDfe.getTipoAmbienteType());
  }

  /**
   * Sharing records use the same access-key-plus-environment construction as events.
   */
  public static String obtemChaveUnicaLock(Compartilhamento comp) {
    return "SYN_" + ChaveUnicaUtil.getChaveUnica(comp.getChaveAcessoType(), comp.getTipoAmbienteType());
  }

  /**
   * Documents supply their own unique key, so this key is built by the document itself rather than
   * from access key and environment here.
   */
  public static String obtemChaveUnicaLock(IDFe idfe) {
    return "SYN_" + idfe.getChaveUnica();
  }

}
