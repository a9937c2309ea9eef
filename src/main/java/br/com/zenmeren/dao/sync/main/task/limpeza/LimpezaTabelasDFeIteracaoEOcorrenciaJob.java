/*
 * Quartz job that sets up one bounded cleanup pass over the *_iteracao and *_ocorrencia tables. It
 * opens an entity manager factory for the migrationSchema unit and computes a cutoff one month
 * back and a deadline from configuration. It then hands these, with a document range, to
 * LimpezaTabelasDFeIteracaoEOcorrenciaRunnable on a new thread. When the hour setting is not a
 * positive whole number, the factory is closed and nothing runs.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.commons.util.DataMigrationKeys;
import br.com.zenmeren.util.Data;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LimpezaTabelasDFeIteracaoEOcorrenciaJob implements Job{
	
	private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasDFeIteracaoEOcorrenciaJob.class);
	
	private static final String MIGRATION_SCHEMA = "migrationSchema";
	/**
	 * Milliseconds per hour: 3,600,000.
	 */
	private static final int HORA = 1000 * 60  * 60 ;
	private static final int LIMPAR_REGISTROS_MAIS_ANTIGOS_QUE_MESES = 1;
	
	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory(MIGRATION_SCHEMA);

		// Cutoff taken one month back from now, passed on as a Timestamp.
		Date dataMaximaRegistros = new Timestamp(Data.retornarDataSubtraidaMeses(new Date(), LIMPAR_REGISTROS_MAIS_ANTIGOS_QUE_MESES).getTime());
		String auxConfigMaxHorasExecucao = DataMigrationKeys.LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_DURACAO_MAXIMA_HORAS.getValor();
		int configMaxHorasExecucao = 0;
		// Only digit strings pass, so a value like -2 or 1.5 leaves the limit at 0, which disables
		// the run below.
		if (StringUtils.isNumeric(auxConfigMaxHorasExecucao)) {
			configMaxHorasExecucao = Integer.parseInt(auxConfigMaxHorasExecucao);
		}

		if (configMaxHorasExecucao <= 0) {
			LOGGER.info(
					new StringBuilder("A limpeza das tabelas *_iteracao e *_ocorrencia nao sera executada porque o parametro ")
							.append("LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_DURACAO_MAXIMA_HORAS").append(" foi configurado como '")
							.append(auxConfigMaxHorasExecucao).append("'").toString());
			// Closed here because no runnable receives the factory on this path.
			entityManagerFactory.close();
			return;
		}

		// An absolute deadline, not a duration: for 2 hours it is now plus 7,200,000 ms.
		long tempoMaximoExecucaoMs = System.currentTimeMillis() + configMaxHorasExecucao * HORA;
		
		// Parsed without a numeric check, so a non-numeric value throws NumberFormatException out
		// of execute.
		Long range = Long.parseLong(DataMigrationKeys.LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_RANGE_DOCUMENTOS.getValor());
		
		LimpezaTabelasDFeIteracaoEOcorrenciaRunnable limpezaTabelasRunnable = new LimpezaTabelasDFeIteracaoEOcorrenciaRunnable(entityManagerFactory, dataMaximaRegistros, tempoMaximoExecucaoMs, BigInteger.valueOf(range));
		
		// execute returns once the thread starts, and the factory stays with the runnable rather
		// than being closed here.
		new Thread(limpezaTabelasRunnable).start();
	}

}
