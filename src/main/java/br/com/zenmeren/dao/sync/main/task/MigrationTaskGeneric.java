/*
 * Migrates source records in packs through a sincronizador, resuming from a last-id checkpoint
 * kept in MEConfig under a key built from the source class's simple name. executar reads the
 * checkpoint and asks the base class for the next pack from that id. For each record it runs
 * processarRegistro, which converts the record with the sincronizador and hands the result to its
 * processar under a migration SyncContext. The checkpoint is then written with that record's id,
 * whether it failed or not. executarRegistro runs the same per-record path for a single id;
 * subclasses fix the types and may narrow accept.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.AbstractSincronizadorDFe;
import br.com.zenmeren.dao.sync.ResultadosPacoteMigracao;
import br.com.zenmeren.nfe.MEConfig;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.utils.core.dao.sync.aop.SyncContext;
import org.utils.core.domain.base.TransferObject;

public abstract class MigrationTaskGeneric<O extends TransferObject<Long>, D, S extends AbstractSincronizadorDFe<O, D>> extends MigrationTaskBase {

  private static final Logger LOG = Logger.getLogger(MigrationTaskGeneric.class);
  /**
   * Same logger name that MigrationTaskNFeReferenciada uses, so per-record failures from both
   * tasks go to one category; protected so subclasses can log to it.
   */
  protected static final Logger LOG_INCONSISTENCIAS = Logger.getLogger("INCONSISTENCIA_MIGRACAO");
  /**
   * MEConfig key for the checkpoint, e.g. "ULTIMA_MIGRACAO_ECTeLoteCTe" for TaskECTeLoteCTe.
   */
  private final String ultimoIdKey;
  private final S sincronizador;
  private final Class<O> clazz;

  protected MigrationTaskGeneric(final EntityManagerFactory emanagerFactory, final Class<O> clazz, final S sincronizador, final int packSize) {
    super(emanagerFactory, packSize);
    this.sincronizador = sincronizador;
    this.clazz = clazz;
    ultimoIdKey = new StringBuilder("ULTIMA_MIGRACAO_").append(clazz.getSimpleName()).toString();
  }

  protected MigrationTaskGeneric(final EntityManagerFactory emanagerFactory, final Class<O> clazz, final S sincronizador) {
    super(emanagerFactory);
    this.sincronizador = sincronizador;
    this.clazz = clazz;
    ultimoIdKey = new StringBuilder("ULTIMA_MIGRACAO_").append(clazz.getSimpleName()).toString();
  }

  /**
   * Uses its own EntityManager, closed in finally even when loading or processing throws; it
   * neither reads nor moves the checkpoint and lets exceptions reach the caller.
   */
  public final void executarRegistro(long id) throws Exception {
    final EntityManager emanager = emanagerFactory.createEntityManager();
    try {
      final O source = getSingle(emanager, clazz, id);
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
    // With no stored checkpoint the start is Long.MAX_VALUE, so a template such as "bean.id < :id
    // order by bean.id desc" begins at the highest id.
    Long lastId = MEConfig.getInstance().getLong(ultimoIdKey, Long.MAX_VALUE);
    final List<O> pack = getNextPack(emanager, clazz, lastId);

    if (!pack.isEmpty()) {
      for (final O source : pack) {
        try {
          // Set before processing so the error message and the checkpoint in finally both name
          // this record.
          lastId = source.getId();
          // Tags every log line written while this record runs; removed in finally so the tags do
          // not carry over to the next record.
          MDC.put("idOrigem", lastId);
          MDC.put("tipoOrigem", source.getClass().getSimpleName());

          processarRegistro(emanager, lastId, source);
          contador++;
          setSucesso(true);
        } catch (final Exception ex) {
          final String msg = String.format("Ocorreu um erro no processamento da %s emitido com id = '%d'", clazz.getSimpleName(), lastId);
          LOG.error(msg, ex);
          LOG_INCONSISTENCIAS.warn(msg);
          LOG_INCONSISTENCIAS.trace("Detalhe do erro:", ex);
          setSucesso(false);
        } finally {
          // Runs after failures too, so with a "bean.id < :id" template a failed record is not
          // fetched again; executarRegistro can rerun it by id.
          MEConfig.getInstance().setProperty(ultimoIdKey, lastId);
          MDC.remove("idOrigem");
          MDC.remove("tipoOrigem");
        }
      }
      LOG.info(String.format("Foram processados '%d' registros de %s", contador, clazz.getSimpleName()));
      // Detaches every entity loaded or touched for this pack so the persistence context does not
      // keep them into the next pack.
      emanager.clear();
    } else {
      LOG.info(String.format("Nenhum registro de %s encontrado desde a ultima migracao (ultimo registro migrado id=%d)", clazz.getSimpleName(), lastId));
    }

    LOG.info(new StringBuilder("Foram migrados: ").append(contador).append(" registros de um total de ").append(pack.size()).append(" com sucesso.").toString());

    // E.g. 50 records with 3 failures gives (50, 47); records rejected by accept still count as
    // migrated.
    return new ResultadosPacoteMigracao(pack.size(), contador);
  }

  /**
   * A record rejected by accept only logs a warning and returns normally, so the caller counts it
   * as a success.
   */
  private void processarRegistro(EntityManager emanager, final Long lastId, final O source) throws Exception {
    if (accept(source)) {
      LOG.debug(String.format("[INICIO] - Iniciando processamento de %s com id: %d", clazz.getSimpleName(), lastId));
      final D doc = sincronizador.converter(source);
      sincronizador.processar(new SyncContext(emanager, "incluir", clazz.getName(), SyncContext.TYPE.MIGRATION), doc);
      LOG.debug(String.format("[FIM] - registro de %s com id = '%d': PROCESSADO", clazz.getSimpleName(), lastId));
    } else {
      LOG.warn(String.format("[FIM] - registro de %s com id = '%d': IGNORADO", clazz.getSimpleName(), lastId));
    }
  }

  /**
   * Metodo que indica se o objeto sera enviado para a sincronizacao.
   * 
   * @param source O objeto a ser verificado
   * @return TRUE se devera ser sincronizado
   */
  public boolean accept(final O source) {
    return true;
  }

  /**
   * Hook from the base class; this task keeps no state that needs work after the run.
   */
  @Override
  protected void posProcessamento() {
    // nao tem nada para fazer aqui
  }

}
