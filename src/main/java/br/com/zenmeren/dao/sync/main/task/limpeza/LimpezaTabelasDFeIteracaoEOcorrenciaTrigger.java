/*
 * Registers the cleanup job with the default Quartz scheduler. The job runs on the cron expression
 * read from the configuration key. The job and trigger use fixed names in group1.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.commons.util.DataMigrationKeys;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class LimpezaTabelasDFeIteracaoEOcorrenciaTrigger {

    private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasDFeIteracaoEOcorrenciaTrigger.class);

    private static final String GRUPO_JOB = "group1";

    private static final String NOME_JOB = "limpezaTabelasDFeIteracaoEOcorrenciaJob";

    private static final String NOME_TRIGGER = "limpezaTabelasDFeIteracaoEOcorrenciaTrigger";

    /**
     * Throwing here blocks instantiation even through reflection; trigger is the only entry point.
     */
    private LimpezaTabelasDFeIteracaoEOcorrenciaTrigger() {
        throw new IllegalStateException("Classe utilitaria, nao deve ser instanciada");
    }

    public static void trigger() {
        JobDetail jobDfe = JobBuilder.newJob(LimpezaTabelasDFeIteracaoEOcorrenciaJob.class).withIdentity(NOME_JOB,
                GRUPO_JOB).build();
        // An invalid cron expression makes cronSchedule throw a runtime exception. That call sits
        // outside the try, so the exception reaches the caller instead of being logged.
        String cronExpression = DataMigrationKeys.LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_CRON.getValor();
        CronScheduleBuilder cronSchedule = CronScheduleBuilder.cronSchedule(cronExpression);
        Trigger triggerDFe = TriggerBuilder.newTrigger().withIdentity(NOME_TRIGGER, GRUPO_JOB).withSchedule(cronSchedule)
                .build();
        // No startAt is set, so the logged start time is the moment the trigger was built.
        LOGGER.debug(new StringBuilder("Trigger: ").append(triggerDFe.getStartTime()).toString());
        try {
            // Calling trigger again on the same scheduler reuses the same job and trigger keys.
            // Quartz rejects that with a SchedulerException, which is caught and logged below.
            Scheduler scheduler = new StdSchedulerFactory().getScheduler();
            scheduler.start();
            scheduler.scheduleJob(jobDfe, triggerDFe);
        } catch (SchedulerException e) {
            LOGGER.error("Nao foi possivel agendar a limpeza das tabelas nfse_iteracao e nfse_ocorrencia", e);
        }
    }
}
