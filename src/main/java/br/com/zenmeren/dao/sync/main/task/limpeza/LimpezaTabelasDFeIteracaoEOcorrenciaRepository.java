/*
 * Removes duplicate rows from a model's iteration and occurrence tables, one batch of document ids
 * at a time, for documents issued before the cut-off date. The batch's progress is stored in
 * controle_task_limpeza. executar looks up table and column names for the model and picks a start
 * id: the last recorded id, or else the smallest id before the cut-off. It caps the batch at the
 * largest such id, runs both deletes in one transaction, and then writes the next start id in a
 * second transaction. Call inicializar before executar and closeEntityManager after it. Each
 * executar call overwrites the params and range fields.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.dao.sync.main.task.limpeza.enums.QueryParams;
import br.com.zenmeren.dao.sync.main.task.limpeza.exceptions.ModeloExcedePeriodoLimpezaException;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class LimpezaTabelasDFeIteracaoEOcorrenciaRepository {

    private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasDFeIteracaoEOcorrenciaRepository.class);

    private EntityManager entityManager;

    private EntityManagerFactory entityManagerFactory;

    private final Date dataLimite;

    /**
     * Effective batch size for the current executar call, recomputed by verificaRange;
     * rangeConfigurado keeps the constructor value so a batch shortened for one model does not
     * shrink the next model's batch.
     */
    private BigInteger range;

    private BigInteger rangeConfigurado;

    private QueryParams params;

    public LimpezaTabelasDFeIteracaoEOcorrenciaRepository(EntityManagerFactory entityManagerFactory, Date dataLimite,
                                                          BigInteger range) {
        this.entityManagerFactory = entityManagerFactory;
        this.dataLimite = dataLimite;
        this.range = range;
        this.rangeConfigurado = range;
    }

    /**
     * Models without a cleanup implementation and models with no eligible documents are logged and
     * skipped; any other runtime exception propagates to the caller.
     */
    public void executar(MODELO_ME modelo) {
        LOGGER.info(new StringBuilder("Inicio de ciclo para o modelo: ").append(modelo.getDescricao()).toString());
        LOGGER.info(new StringBuilder("Data Limite: ").append(this.dataLimite).toString());

        try {
            params = QueryParams.fromModelo(modelo);
            BigInteger id = obtemId();
            LOGGER.info(new StringBuilder("O dfe_id minimo e: ").append(id).toString());

            verificaRange(id);
            LOGGER.info(new StringBuilder("Range de documentos: ").append(range).toString());

            // The iteration delete runs before the occurrence delete, and the control row is
            // updated only after both succeed, so a failed delete leaves the start id unchanged
            // and the same batch is retried next run.
            ArrayList<String> queries = new ArrayList<>();
            queries.add(this.montarQueryTabelaIteracao(id));
            queries.add(this.montarQueryTabelaOcorrencia(id));
            executarQueries(queries);
            updateTabelaControle(id);

        } catch (NotImplementedException e) {
            LOGGER.info("Modelo de DFe nao possui implementacao de limpeza", e);
        } catch (ModeloExcedePeriodoLimpezaException e) {
            LOGGER.info(e.getMessage());
        }
    }

    public void inicializar() {
        entityManager = entityManagerFactory.createEntityManager();
    }

    public void closeEntityManager() {
        entityManager.close();
    }

    /**
     * A stored value of zero means no previous run; for example a stored 5000 is returned directly
     * without querying the document table. Only a null MIN from the document table, meaning no
     * document before the cut-off, raises the exception.
     */
    private BigInteger obtemId() throws ModeloExcedePeriodoLimpezaException {
        BigInteger id = getIdFromTabelaControle();

        // Sem execucao anterior registrada: parte do menor id anterior a data limite
        if (id.compareTo(BigInteger.ZERO) == 0) {
            id = getIdFromTabelaDfe();
        }

        if (id == null) {
            throw new ModeloExcedePeriodoLimpezaException("Modelo nao possui documentos emitidos a mais de 31 dias");
        }
        return id;
    }

    private BigInteger getIdFromTabelaDfe() {
        Query query = entityManager.createNativeQuery(new StringBuilder("SELECT MIN(id) FROM ")
                .append(params.getTabelaDfe()).append(" WHERE data_hora_emissao < :data").toString());
        query.setParameter("data", this.dataLimite, TemporalType.TIMESTAMP);

        return (BigInteger) query.getSingleResult();
    }

    private BigInteger getIdFromTabelaControle() {
        Query query = entityManager.createNativeQuery("SELECT id_ultima_execucao FROM controle_task_limpeza WHERE chave = :chaveControleId");
        query.setParameter("chaveControleId", params.getChaveControleId());
        return (BigInteger) query.getSingleResult();
    }

    /**
     * Example: id 1000, configured range 500, largest eligible id 1300: 1500 > 1300, so range
     * becomes 300 and the batch covers 1000 to 1300. With largest id 2000 or exactly 1500, range
     * stays 500.
     */
    private void verificaRange(BigInteger id) {
        BigInteger maxId = obterMaiorIdParaPeriodoLimite();
        BigInteger idAtualizado = id.add(rangeConfigurado);

        int compared = idAtualizado.compareTo(maxId);

        if (compared > 0) {
            LOGGER.info("Range configurado ira incluir documentos com data_hora_emissao inferior a 31 dias. Irei calcular novo valor.");
            this.range = maxId.subtract(id);
        } else if (compared == 0) {
            LOGGER.info("Range configurado ira incluir documentos com data_hora_emissao inferior a 31 dias. Irei calcular novo valor.");
            this.range = rangeConfigurado;
        } else {
            this.range = rangeConfigurado;
        }
    }

    private BigInteger obterMaiorIdParaPeriodoLimite() {
        Query query = entityManager.createNativeQuery(new StringBuilder("SELECT MAX(id) FROM ")
                .append(params.getTabelaDfe())
                .append(" WHERE data_hora_emissao < :data")
                .toString());
        query.setParameter("data", this.dataLimite, TemporalType.TIMESTAMP);

        return (BigInteger) query.getSingleResult();
    }

    // Remove iteracoes duplicadas, mantendo apenas a mais recente de cada grupo
    private String montarQueryTabelaIteracao(BigInteger id) {
        LOGGER.info("Preparando query para a tabela iteracao");
        // Arguments: %1$ document table, %2$ iteration table, %3$ cut-off, %4$ column linking to
        // the document id, %5$ and %6$ the id bounds. Rows are grouped by return description,
        // return code and document; row number 1 is the newest by data_iteracao, so only rows
        // numbered above 1 are deleted. BETWEEN includes both bounds, and id + range is also the
        // next start id, so that document is examined twice.
        return String.format("WITH tmp AS ( "
                        + "\t\t\t\tSELECT row_number() over ("
                        + "\t\t\t\t\tpartition by             "
                        + "\t\tdescricao_retorno, codigo_retorno, %4$s "
                        + "\t\t\t        order by data_iteracao DESC "
                        + "\t\t\t\t) registro_duplicado, iteracao.id "
                        + "    \t\t\tFROM %2$s iteracao "
                        + "    \t\t\tWHERE iteracao.%4$s IN ( "
                        + "        \t\t\tSELECT dfe.id "
                        + "        \t\t\tFROM %1$s AS dfe "
                        + "        \t\t\tWHERE dfe.data_hora_emissao < '%3$s' AND dfe.id BETWEEN %5$s AND %6$S)"
                        + "\t\t\t)"
                        + "\t\t\tDELETE FROM %2$s "
                        + "\t\t\tWHERE id IN ( "
                        + "    \t\tSELECT tmp.id FROM tmp "
                        + "   \t\tWHERE tmp.registro_duplicado > 1);"
                , params.getTabelaDfe(), params.getTabelaIteracao(), this.dataLimite, params.getColunaDfeId(), id, id.add(range));
    }

    // Remove ocorrencias duplicadas, mantendo apenas a mais recente de cada grupo
    private String montarQueryTabelaOcorrencia(BigInteger id) {
        LOGGER.info("Preparando query para a tabela ocorrencia");
        // Unlike the iteration query, occurrences link through the document's chave_unica rather
        // than its id, and groups are ordered newest first by data_hora.
        return String.format("WITH tmp AS ( "
                        + "\t\t\t\tSELECT row_number() over ("
                        + "\t\t\t\t\tpartition by             "
                        + "\t\tdescricao, tipo_ocorrencia, %4$s "
                        + "\t\t\t        order by data_hora DESC "
                        + "\t\t\t\t) registro_duplicado, ocorrencia.id "
                        + "    \t\t\tFROM %2$s ocorrencia "
                        + "    \t\t\tWHERE ocorrencia.%4$s IN ( "
                        + "        \t\t\tSELECT dfe.chave_unica "
                        + "        \t\t\tFROM %1$s AS dfe "
                        + "        \t\t\tWHERE dfe.data_hora_emissao < '%3$s' AND dfe.id BETWEEN %5$s AND %6$s)"
                        + "\t\t\t)"
                        + "\t\t\tDELETE FROM %2$s "
                        + "\t\t\tWHERE id IN ( "
                        + "    \t\tSELECT tmp.id FROM tmp "
                        + "   \t\tWHERE tmp.registro_duplicado > 1);"
                , params.getTabelaDfe(), params.getTabelaOcorrencia(), this.dataLimite, params.getColunaChaveUnica(), id, id.add(range));
    }

    /**
     * Both deletes share one transaction, and their affected-row counts are summed. The lambda
     * cannot assign a local variable, so the sum goes through AtomicInteger. After a rollback the
     * transaction is inactive, so closeTransaction in finally commits nothing, and the exception
     * is rethrown.
     */
    private void executarQueries(ArrayList<String> queries) {
        LOGGER.info("Executando queries");
        EntityTransaction transaction = beginTransaction(entityManager);
        AtomicInteger qtdTotalRegistrosExcluidos = new AtomicInteger();

        try {
            queries.forEach(x -> qtdTotalRegistrosExcluidos.addAndGet(entityManager.createNativeQuery(x).executeUpdate()));
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            closeTransaction(transaction);
        }

        LOGGER.info(new StringBuilder("Foram excluidos ").append(qtdTotalRegistrosExcluidos).append(" registros").toString());
    }

    /**
     * In the usual case the stored value is id + range; for id 1000 and a capped range of 300 it
     * stores 1300. If no row exists for the key, the update affects zero rows without error, and
     * the next run starts again from the document table's minimum.
     */
    private void updateTabelaControle(BigInteger id) {
        BigInteger idAtualizado;

        if (range.subtract(id).equals(rangeConfigurado)) {
            idAtualizado = id.add(rangeConfigurado);
        } else {
            idAtualizado = id.add(range);
        }

        LOGGER.info(new StringBuilder("Atualizando tabela de controle para a chave: ")
                .append(params.getChaveControleId()).toString());
        EntityTransaction transaction = beginTransaction(entityManager);

        try {
            Query query = entityManager.createNativeQuery("UPDATE controle_task_limpeza SET id_ultima_execucao = "
                    + idAtualizado + " WHERE chave = :chaveControle");
            query.setParameter("chaveControle", params.getChaveControleId());
            query.executeUpdate();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            closeTransaction(transaction);
        }
    }

    private EntityTransaction beginTransaction(EntityManager entityManager) {
        EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        return transaction;
    }

    /**
     * Commits only when the transaction is still active, which skips the commit after a rollback
     * in the callers' catch blocks.
     */
    private void closeTransaction(EntityTransaction transaction) {
        if (transaction.isActive()) {
            flushEntityManager();
            transaction.commit();
        }
    }

    private void flushEntityManager() {
        entityManager.flush();
    }

}
