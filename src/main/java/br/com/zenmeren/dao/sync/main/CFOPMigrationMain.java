/*
 * Runs two CFOP migration tasks, one for NF-e and one for NFC-e, in parallel on a thread pool,
 * then waits for both and logs each task's outcome and the total time. The shared static
 * entityManagerFactory must be set before start() runs. main sets it by binding its own datasource
 * and building the factory, and the constructor sets it by storing a factory passed in by another
 * main. Both tasks always use the fixed pack size of 100.
 */
package br.com.zenmeren.dao.sync.main;

import br.com.zenmeren.dao.sync.main.task.MigrationTaskBase;
import br.com.zenmeren.dao.sync.main.task.TaskCFOPNFCe;
import br.com.zenmeren.dao.sync.main.task.TaskCFOPNFe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.NFe;

import gov.sefaz.util.JNDIUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;

public final class CFOPMigrationMain {

    /**
     * Only two tasks are submitted, so at most two of these threads ever do work.
     */
    private static final int NUMERO_THREADS = 10;
    
    private static final int DEFAULT_PACK_SIZE = 100;

    private static final Logger LOG = Logger.getLogger(CFOPMigrationMain.class);
   
    /**
     * Static and written by both main and the constructor, so the last value written is the one
     * every later start() call uses.
     */
    private static EntityManagerFactory entityManagerFactory;
    
    /**
     * Building an instance only copies the factory into the static field; the object itself holds
     * nothing and can be discarded.
     */
    public CFOPMigrationMain(EntityManagerFactory entityManagerFactory) {
    	CFOPMigrationMain.entityManagerFactory = entityManagerFactory;
    }
    
    public static void main(String[] args) throws Exception {
        JNDIUtil.bindDatasourceJndi("Motor");
        entityManagerFactory = Persistence.createEntityManagerFactory("migrationSchema");
        start();
    }

    public static void start() {
        LOG.info(String.format("Iniciando migracao CFOP de registros em pacotes de %d", DEFAULT_PACK_SIZE));
        long timestamp = System.currentTimeMillis();
        
        final MigrationTaskBase taskCFOPNFe = new TaskCFOPNFe(entityManagerFactory, DEFAULT_PACK_SIZE);

        // Migracao NFC-e
        final MigrationTaskBase taskCFOPNFCe = new TaskCFOPNFCe(entityManagerFactory, DEFAULT_PACK_SIZE);
        
        ExecutorService executor = Executors.newFixedThreadPool(NUMERO_THREADS);
        executor.execute(taskCFOPNFe);
        executor.execute(taskCFOPNFCe);
        executor.shutdown();
        // Polls until both tasks have ended, so the isSucesso and getTotal values read below are
        // final.
        while(!executor.isTerminated()) {
        	
        }
        long duration = System.currentTimeMillis() - timestamp;
        
        // Resultado da migracao NF-e
        logResult(NFe.class, taskCFOPNFe);
        // Resultado da migracao NFC-e
        logResult(NFCe.class, taskCFOPNFCe);

        
        LOG.info(String.format(".............................Duracao: %s", formatTs(duration)));
    }
    
    private static void logResult(Class<?> clazz, MigrationTaskBase task) {
        LOG.info("Concluida a operacao de migracao:");
        // Status is CONCLUIDA when the task reports success and INTERROMPIDA otherwise; the total
        // is zero-padded to 12 digits.
        LOG.info(String.format(".................Migracao de %15s: %12s", clazz.getSimpleName(), status(task.isSucesso())));
        LOG.info(String.format("....................Total de %15s: %012d", clazz.getSimpleName(), task.getTotal()));
    }

    private static String status(boolean sucesso) {
        return sucesso ? "CONCLUIDA" : "INTERROMPIDA";
    }
    
    /**
     * Splits elapsed millis into parts: 3,725,450 ms gives seconds 3725, leftover millis 450,
     * minutes 62 and hours 1, printed as 01:02:05:450. Millis are not zero-padded, so 7 ms shows
     * as 00:00:00:7.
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
