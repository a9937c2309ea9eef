/*
 * Builds a Quartz job for LimpezaTabelasAntigasJob and a cron trigger whose expression comes from
 * MEConfig, then starts the default scheduler and registers the pair so the job keeps firing after
 * this method returns. Job and trigger share the group1 group, and a second call reuses the same
 * keys, which the scheduler rejects with a SchedulerException that is logged below.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.nfe.MEConfig;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Classe responsavel por agendar, de forma periodica (expressao cron), a
 * execucao da limpeza automatica dos registros das tabelas antigas e tabelas
 * temporarias.
 */
public final class LimpezaTabelasAntigasTrigger {

	private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasAntigasTrigger.class);

	private static final String GRUPO_JOB = "group1";
	private static final String NOME_JOB = "limpezaTabelasAntigasJob";
	private static final String NOME_TRIGGER = "limpezaTabelasAntigasTrigger";

	private static Scheduler scheduler;
	private static Trigger triggerDFe;

	public static void trigger() {

		JobDetail jobDfe = JobBuilder.newJob(LimpezaTabelasAntigasJob.class).withIdentity(NOME_JOB, GRUPO_JOB).build();

		// An invalid cron expression makes cronSchedule throw a runtime exception here, outside
		// the try block, so the handler below does not catch it.
		final String cronExpression = MEConfig.getInstance().getString(MEConfig.ME_KEYS.LIMPEZA_TABELAS_ANTIGAS_MIGRATION_CRON);
		CronScheduleBuilder cronSchedule = CronScheduleBuilder.cronSchedule(cronExpression);

		triggerDFe = TriggerBuilder.newTrigger().withIdentity(NOME_TRIGGER, GRUPO_JOB).withSchedule(cronSchedule).build();

		LOGGER.debug(new StringBuilder("Trigger: ").append(triggerDFe.getStartTime()).toString());

		try {
			// The scheduler is started before the job is added; once scheduled, the job fires at
			// the next cron match.
			scheduler = new StdSchedulerFactory().getScheduler();
			scheduler.start();
			scheduler.scheduleJob(jobDfe, triggerDFe);
		} catch (SchedulerException ex) {
			LOGGER.error("Nao foi possivel agendar a limpeza automatica dos registros ja migrados das tabelas antigas", ex);
		}
	}
}
