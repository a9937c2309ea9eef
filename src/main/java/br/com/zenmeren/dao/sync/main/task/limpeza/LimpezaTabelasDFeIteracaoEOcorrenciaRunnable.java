/*
 * Runs one cleanup pass. It opens the repository's entity manager and cleans each model listed in
 * configuration until a deadline passes. The entity manager is closed in finally. Any exception is
 * caught and logged, so run returns normally.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.commons.util.DataMigrationKeys;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class LimpezaTabelasDFeIteracaoEOcorrenciaRunnable implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasDFeIteracaoEOcorrenciaRunnable.class);

    /**
     * Absolute deadline in epoch milliseconds, since it is compared directly with
     * System.currentTimeMillis rather than added to a start time.
     */
    private long tempoMaximoExecucaoMs;

    private LimpezaTabelasDFeIteracaoEOcorrenciaRepository limpezaRepository;

    public LimpezaTabelasDFeIteracaoEOcorrenciaRunnable(EntityManagerFactory entityManagerFactory, Date dataMaximaRegistros,
                                                        Long tempoMaximoExecucaoMs, BigInteger range) {
        this.limpezaRepository = new LimpezaTabelasDFeIteracaoEOcorrenciaRepository(entityManagerFactory, dataMaximaRegistros, range);
        this.tempoMaximoExecucaoMs = tempoMaximoExecucaoMs;
    }

    @Override
    public void run() {
        try {
            LOGGER.info("-- INICIANDO LIMPEZA DAS TABELAS OCORRENCIA E ITERACAO --");
            limpezaRepository.inicializar();
            executar();
            LOGGER.info("-- ENCERRANDO LIMPEZA DAS TABELAS OCORRENCIA E ITERACAO --");
        } catch (Exception e) {
            LOGGER.error("Ocorreu um erro na verificacao dos dados e execucao da limpeza nas tabelas", e);
        } finally {
            limpezaRepository.closeEntityManager();
        }
    }

    private void executar() {
        String modelos = DataMigrationKeys.MODELOS_DFE_LIMPEZA_ITERACAO_E_OCORRENCIA.getValor();

        if (StringUtils.isBlank(modelos)) {
            LOGGER.info("Parametro MODELOS_DFE_LIMPEZA_ITERACAO_E_OCORRENCIA está null ou vazio, nao irei executar a limpeza das tabelas de iteracao.");
            return;
        }
        // The setting holds pipe-separated model codes, so a value such as "A|B" gives two
        // entries; entries for which fromString returns null are skipped. The deadline is checked
        // only before each model, so a model already started runs to the end. Every entry after
        // the deadline logs the timeout message again.
        Arrays.stream(modelos.split("\\|")).forEach(x -> {
            MODELO_ME modelo = MODELO_ME.fromString(x);

            if (!devePararExecucao() && modelo != null) {
                limpezaRepository.executar(modelo);
            }
        });
    }

    private boolean devePararExecucao() {
        if (System.currentTimeMillis() > tempoMaximoExecucaoMs) {
            LOGGER.info("Atingido o tempo maximo para a execucao da limpeza automatica!");
            return true;
        }
        return false;
    }

}
