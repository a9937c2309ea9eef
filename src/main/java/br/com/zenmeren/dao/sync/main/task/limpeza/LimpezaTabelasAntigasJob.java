/*
 * Runs as a Quartz job that starts a background cleanup of old table rows. It opens an
 * EntityManagerFactory on the migrationSchema unit and sets the cutoff date one month back. It
 * reads the maximum run time in hours from MEConfig and computes an absolute deadline from it. All
 * three values go to a LimpezaTabelasAntigasRunnable on a new thread. If the configured hours are
 * missing, non-numeric or zero, it logs, closes the factory and starts nothing.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;

import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LimpezaTabelasAntigasJob implements Job {

    private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasAntigasJob.class);

    private static final String MIGRATION_SCHEMA = "migrationSchema";

    /**
     * One hour in milliseconds, 3,600,000, which still fits in an int.
     */
    private static final int HORA = 1000 * 60 * 60;
    private static final int LIMPAR_REGISTROS_MAIS_ANTIGOS_QUE_MESES = 1;

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {

        final EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory(LimpezaTabelasAntigasJob.MIGRATION_SCHEMA);

        // With LIMPAR_REGISTROS_MAIS_ANTIGOS_QUE_MESES at 1, the cutoff is the current date minus
        // one month.
        final Date dataMaximaRegistros =
                        Data.retornarDataSubtraidaMeses(new Date(), LimpezaTabelasAntigasJob.LIMPAR_REGISTROS_MAIS_ANTIGOS_QUE_MESES);

        final String auxConfigMaxHorasExecucao =
                MEConfig.getInstance().getString(MEConfig.ME_KEYS.LIMPEZA_TABELAS_ANTIGAS_DURACAO_MAXIMA_HORAS);

        int configMaxHorasExecucao = 0;

        // isNumeric accepts only digits, so null, empty, "-2" or "1.5" leave the value at 0, which
        // disables the run. A digit string beyond int range makes Integer.valueOf throw
        // NumberFormatException.
        if (StringUtils.isNumeric(auxConfigMaxHorasExecucao)) {
            configMaxHorasExecucao = Integer.valueOf(auxConfigMaxHorasExecucao);
        }

        if (configMaxHorasExecucao <= 0) {

            LimpezaTabelasAntigasJob.LOGGER.info("A limpeza automatica das tabelas antigas nao sera executada porque o parametro "
                            + "LIMPEZA_TABELAS_ANTIGAS_DURACAO_MAXIMA_HORAS foi " + "configurado como '" + auxConfigMaxHorasExecucao + "'");

            // The factory is closed here because no runnable will take it over on this path.
            entityManagerFactory.close();
            return;
        }

        // The long cast keeps the product from overflowing int: 1000 hours would be 3,600,000,000
        // ms. For 2 hours, the deadline is now + 7,200,000 ms.
        final long tempoMaximoExecucaoMs = System.currentTimeMillis() + (configMaxHorasExecucao * (long) LimpezaTabelasAntigasJob.HORA);

        final LimpezaTabelasAntigasRunnable limpezaTabelasAntigasRunnable =
                        new LimpezaTabelasAntigasRunnable(entityManagerFactory, dataMaximaRegistros, tempoMaximoExecucaoMs);

        // The job returns right after start and leaves the factory open, since the runnable now
        // holds it.
        new Thread(limpezaTabelasAntigasRunnable).start();
    }
}
