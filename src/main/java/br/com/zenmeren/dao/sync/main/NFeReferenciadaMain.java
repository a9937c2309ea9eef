/*
 * Runs the referenced NF-e migration task on a one-thread pool, waits for it and logs its outcome
 * and duration. The static entityManagerFactory comes from main, which binds its own datasource
 * and builds the factory, or from the constructor, which other mains use to hand over theirs
 * before calling start. Only main reads a pack size from the arguments. start() without one uses
 * 100, and a pack size of 0 turns the migration off.
 */
package br.com.zenmeren.dao.sync.main;

import br.com.zenmeren.dao.sync.main.task.MigrationTaskBase;
import br.com.zenmeren.dao.sync.main.task.TaskNFeReferenciada;
import br.com.zenmeren.model.entidades.nfe.NFe;

import gov.sefaz.util.JNDIUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public final class NFeReferenciadaMain {

    private static final int NUMERO_THREADS = 1;
    
    private static final int DEFAULT_PACK_SIZE = 100;

    private static final Logger LOG = Logger.getLogger(NFeReferenciadaMain.class);
   
    private static EntityManagerFactory entityManagerFactory;
    
    /**
     * Only stores the factory in the static field for later static start calls; the instance
     * itself holds no state.
     */
    public NFeReferenciadaMain(EntityManagerFactory entityManagerFactory) {
    	NFeReferenciadaMain.entityManagerFactory = entityManagerFactory;
    }
    
    public static void main(String[] args) throws Exception {
    	
        JNDIUtil.bindDatasourceJndi("DataMigrationNfeRerenciada");
        
        entityManagerFactory = Persistence.createEntityManagerFactory("migrationSchema");
        
        // A missing or non-digit first argument uses the default of 100; digits beyond int range
        // make parseInt throw.
        if (args.length > 0 && StringUtils.isNumeric(args[0])) {
        	int packSize = Integer.parseInt(args[0]);        
            start(packSize);
        } else {
            start();
        }
    }

    public static void start() {
    	start(DEFAULT_PACK_SIZE);
    }
    
    public static void start(int packSize) {
    	
        // Zero skips the task entirely, so no result or duration lines are logged after this
        // notice.
        if(packSize == 0) {
    		LOG.info(String.format("Servico configurado para NAO iniciar migracao de dados. Verifique seus argumentos de inicializacao."));
    		return;
    	}    	
        
        LOG.info(String.format("Iniciando migracao NF-e Referenciada de registros em pacotes de %d", packSize));
        long timestamp = System.currentTimeMillis();
        
        final MigrationTaskBase taskNFeReferenciada = new TaskNFeReferenciada(entityManagerFactory, packSize);

        ExecutorService executor = Executors.newFixedThreadPool(NUMERO_THREADS);
        executor.execute(taskNFeReferenciada);
        executor.shutdown();
        // Polls until the single task ends, so the status and total logged below are final.
        while(!executor.isTerminated()) {
        	
        }
        long duration = System.currentTimeMillis() - timestamp;

        // Resultado da migracao NF-e
        logResult(NFe.class, taskNFeReferenciada);
        
        LOG.info(String.format(".............................Duracao: %s", formatTs(duration)));
    }
    
    /**
     * Status CONCLUIDA or INTERROMPIDA comes from isSucesso; the total is zero-padded to 12
     * digits.
     */
    private static void logResult(Class<?> clazz, MigrationTaskBase task) {
        LOG.info("Concluida a operacao de migracao:");
        LOG.info(String.format(".................Migracao de %15s: %12s", clazz.getSimpleName(), status(task.isSucesso())));
        LOG.info(String.format("....................Total de %15s: %012d", clazz.getSimpleName(), task.getTotal()));
    }

    private static String status(boolean sucesso) {
        return sucesso ? "CONCLUIDA" : "INTERROMPIDA";
    }
    
    /**
     * For example, 7,384,020 ms gives seconds 7384, leftover millis 20, minutes 123 and hours 2,
     * printed as 02:03:04:20 once minutes and seconds are reduced modulo 60.
     */
    private static String formatTs(long millisParameter) {
        long millis = millisParameter;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        millis = millis - TimeUnit.SECONDS.toMillis(seconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisParameter);
        long hours = TimeUnit.MILLISECONDS.toHours(millisParameter);
        
        return String.format("%02d:%02d:%02d:%d", hours, minutes % 60, seconds % 60, millis);
    }
    
}
