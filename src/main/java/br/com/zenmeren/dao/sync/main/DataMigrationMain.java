/*
 * Entry point that starts the synchronization queue consumers and runs eleven migration tasks in
 * parallel. It then runs the CFOP and referenced NF-e migrations one after the other and finally
 * triggers cleanup of old tables. Loading the class builds INSTANCE, whose constructor binds the
 * datasource and creates the static entityManagerFactory that every step passes on. The optional
 * arguments are, in order, the pack size, the number of sync consumer threads and a cleanup flag.
 * The consumer threads start first and keep running while main blocks through each migration
 * phase.
 */
package br.com.zenmeren.dao.sync.main;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dao.sync.main.task.MigrationTaskBase;
import br.com.zenmeren.dao.sync.main.task.TaskECTeLoteCTe;
import br.com.zenmeren.dao.sync.main.task.TaskEHistoricoEntrega;
import br.com.zenmeren.dao.sync.main.task.TaskEHistoricoEntregaEvento;
import br.com.zenmeren.dao.sync.main.task.TaskELoteCTe;
import br.com.zenmeren.dao.sync.main.task.TaskELoteMDFe;
import br.com.zenmeren.dao.sync.main.task.TaskELoteNFe;
import br.com.zenmeren.dao.sync.main.task.TaskEMDFeLoteMDFe;
import br.com.zenmeren.dao.sync.main.task.TaskENFeLoteNFePojo;
import br.com.zenmeren.dao.sync.main.task.TaskEventoCTe;
import br.com.zenmeren.dao.sync.main.task.TaskEventoNFe;
import br.com.zenmeren.dao.sync.main.task.TaskMeRecebida;
import br.com.zenmeren.dao.sync.main.task.limpeza.LimpezaTabelasAntigasTrigger;
import br.com.zenmeren.dao.sync.main.task.limpeza.LimpezaTabelasDFeIteracaoEOcorrenciaTrigger;
import br.com.zenmeren.dao.sync.negocio.INOcorrenciaDFe;
import br.com.zenmeren.dao.sync.negocio.NOcorrenciaDFeMigr;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.me.entidade.EHistoricoEntregaEvento;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.me.entidade.ELoteNFe;
import br.com.zenmeren.me.entidade.EMDFeLoteMDFe;
import br.com.zenmeren.me.entidade.ENFeLoteNFePojo;
import br.com.zenmeren.me.entidade.evento.EEventoCTe;
import br.com.zenmeren.me.entidade.evento.EEventoNFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import gov.sefaz.util.JNDIUtil;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.AbstractSincronizador;

public class DataMigrationMain {

    private static final int NUMERO_THREADS = 10;
    
    private static final int DEFAULT_PACK_SIZE = 100;

    private static final Logger LOG = Logger.getLogger(DataMigrationMain.class);
    
    /**
     * Built during class initialization, before main's body runs, so entityManagerFactory is
     * already set when main reads it.
     */
    public static final DataMigrationMain INSTANCE = new DataMigrationMain();
    
    /**
     * Must keep having no initializer. The INSTANCE constructor assigns it earlier in static
     * initialization, and an initializer here would run afterwards and replace that value.
     */
    private static EntityManagerFactory entityManagerFactory;
    
    private DataMigrationMain() {
        JNDIUtil.bindDatasourceJndi("DataMigration");
    	entityManagerFactory = Persistence.createEntityManagerFactory("migrationSchema");
    }
    
	public static void main(String[] args) {
        LOG.info("Main args = " + Arrays.asList(args));

        EntityManagerFactory emFactory = entityManagerFactory;
	    
	    //Iniciando consumidores sincronizacao
        if (args.length > 1 && StringUtils.isNumeric(args[1])) {
    		int numThreads = Integer.parseInt(args[1]);
        	DataSyncMain.getInstance().iniciarConsumidoresSincronizacao(emFactory, numThreads);
        } else {
        	DataSyncMain.getInstance().iniciarConsumidoresSincronizacao(emFactory);
        }
        
        //Migracoes principais
        if (args.length > 0 && StringUtils.isNumeric(args[0])) {
        	int packSize = Integer.parseInt(args[0]);        
            INSTANCE.start(packSize);
        } else {
        	INSTANCE.start();
        }
		
		
		//Migracoes secundarias
		iniciarMigracoesSecundarias();
		
		//Limpeza de tabelas antigas
        if (args.length > 2 && !BooleanUtils.toBoolean(args[2])) {
            LOG.info("Limpeza de tabelas antigas desativada");
        } else {
            LOG.info("Iniciando limpeza de tabelas antigas");
            LimpezaTabelasAntigasTrigger.trigger();
            LimpezaTabelasDFeIteracaoEOcorrenciaTrigger.trigger();
        }

	}

	/**
	 * The constructors are called only to copy this class's factory into the static fields of
	 * CFOPMigrationMain and NFeReferenciadaMain. Both then run with a pack size of 100, one after
	 * the other, each blocking until its tasks end.
	 */
	private static void iniciarMigracoesSecundarias() {
    	new CFOPMigrationMain(entityManagerFactory);
    	CFOPMigrationMain.start();
		
    	new NFeReferenciadaMain(entityManagerFactory);
    	NFeReferenciadaMain.start();
	}


    public void start() {
    	start(DataMigrationMain.DEFAULT_PACK_SIZE);
    }
    
    public void start(int packSize) {
    	// Zero is the switch that turns the main migration off; any other value goes straight to
    	// the tasks as their pack size.
    	if(packSize == 0) {
    		LOG.info(String.format("Servico configurado para NAO iniciar migracao de dados. Verifique seus argumentos de inicializacao."));
    		return;
    	}
    	
        // Maps INOcorrenciaDFe to NOcorrenciaDFeMigr in the factory for the migration profile
        // before any task is built. DataSyncMain registers NOcorrenciaDFeSinc under the
        // synchronization profile instead.
        FactoryUtil
    	.getFactory(AbstractSincronizador.MODO_OPERACAO.MIGRACAO.profile)
    	.replace(INOcorrenciaDFe.class, NOcorrenciaDFeMigr.class);
    	
        
        LOG.info(String.format("Iniciando migracao de registros em pacotes de %d", packSize));
        long timestamp = System.currentTimeMillis();
        //Migracao ME Recebida
        final MigrationTaskBase tarefaMeRecebida = new TaskMeRecebida(entityManagerFactory, packSize);
        //Migracao Lote NF-e
        final MigrationTaskBase tarefaLoteNFe = new TaskENFeLoteNFePojo(entityManagerFactory, packSize);
        //Migracao Lote CTe
        final MigrationTaskBase tarefaLoteCTe = new TaskECTeLoteCTe(entityManagerFactory, packSize);
        //Migracao Lote MDFe
        final MigrationTaskBase tarefaLoteMDFe = new TaskEMDFeLoteMDFe(entityManagerFactory, packSize);
        //Migracao Evento NFe
        final MigrationTaskBase tarefaEventoNFe = new TaskEventoNFe(entityManagerFactory, packSize);
        //Migracao Evento Cte
        final MigrationTaskBase tarefaEventoCTe = new TaskEventoCTe(entityManagerFactory, packSize);

    	// Migracao Lote NF-e Novo
        final MigrationTaskBase tarefaELoteNFe = new TaskELoteNFe(entityManagerFactory, packSize);
        // Migracao Lote CT-e Novo
        final MigrationTaskBase tarefaELoteCTe = new TaskELoteCTe(entityManagerFactory, packSize);
        // Migracao Lote MDF-e Novo
        final MigrationTaskBase tarefaELoteMDFe = new TaskELoteMDFe(entityManagerFactory, packSize);
        // Migracao HistoricoEntrega novo
        final MigrationTaskBase tarefaEHistoricosEntrega = new TaskEHistoricoEntrega(entityManagerFactory, packSize);
        // Migracao HistoricoEntregaEvento novo
        final MigrationTaskBase tarefaEHistoricosEntregaEvento = new TaskEHistoricoEntregaEvento(entityManagerFactory, packSize);
        
        // Eleven tasks share ten threads, so the last task queued waits until an earlier one
        // finishes.
        ExecutorService executor = Executors.newFixedThreadPool(NUMERO_THREADS);
        executor.execute(tarefaMeRecebida);
        executor.execute(tarefaLoteNFe);
        executor.execute(tarefaLoteCTe);
        executor.execute(tarefaLoteMDFe);
        executor.execute(tarefaEventoNFe);
        executor.execute(tarefaEventoCTe);
        executor.execute(tarefaELoteNFe);
        executor.execute(tarefaELoteCTe);
        executor.execute(tarefaELoteMDFe);
        executor.execute(tarefaEHistoricosEntrega);
        executor.execute(tarefaEHistoricosEntregaEvento);
        executor.shutdown();
        // Polls until every submitted task has ended, so the results and duration below cover the
        // whole batch.
        while(!executor.isTerminated()) {
        	
        }
        long duration = System.currentTimeMillis() - timestamp;
        
        //Resultado da migracao ME Recebida
        logResult(EMeRecebida.class, tarefaMeRecebida);
        //Resultado da migracao Lote NF-e
        logResult(ENFeLoteNFePojo.class, tarefaLoteNFe);
        //Resultado da migracao Lote CT-e
        logResult(ECTeLoteCTe.class, tarefaLoteCTe);
        //Resultado da migracao Lote MDF-e
        logResult(EMDFeLoteMDFe.class, tarefaLoteMDFe);
        //Resultado da migracao Evento NFe
        logResult(EEventoNFe.class, tarefaEventoNFe);
        //Resultado da migracao Evento CTe
        logResult(EEventoCTe.class, tarefaEventoCTe);

        // Resultado da migracao ELote NF-e
        logResult(ELoteNFe.class, tarefaELoteNFe);
        // Resultado da migracao ELote CT-e
        logResult(ELoteCTe.class, tarefaELoteCTe);
        // Resultado da migracao ELote MDF-e
        logResult(ELoteMDFe.class, tarefaELoteMDFe);
        // Resultado da migracao Entrega
        logResult(EHistoricoEntrega.class, tarefaEHistoricosEntrega);
        // Resultado da migracao Entrega Evento
        logResult(EHistoricoEntregaEvento.class, tarefaEHistoricosEntregaEvento);
            
        LOG.info(String.format(".............................Duracao: %s", formatTs(duration)));
    }

    /**
     * Writes one header line and two result lines per task: status CONCLUIDA or INTERROMPIDA from
     * isSucesso, and the total zero-padded to 12 digits. Each result line is labeled with the
     * entity class's simple name, right-aligned in 15 characters.
     */
    private void logResult(Class<?> clazz, MigrationTaskBase task) {
        LOG.info("Concluida a operacao de migracao:");
        LOG.info(String.format(".................Migracao de %15s: %12s", clazz.getSimpleName(), status(task.isSucesso())));
        LOG.info(String.format("....................Total de %15s: %012d", clazz.getSimpleName(), task.getTotal()));
    }

    private String status(boolean sucesso) {
        return sucesso ? "CONCLUIDA" : "INTERROMPIDA";
    }
    
    /**
     * Works like the other mains: 61,005 ms gives seconds 61, leftover millis 5, minutes 1 and
     * hours 0, printed as 00:01:01:5.
     */
    private String formatTs(long millisParameter) {
        long millis = millisParameter;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        millis = millis - TimeUnit.SECONDS.toMillis(seconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisParameter);
        long hours = TimeUnit.MILLISECONDS.toHours(millisParameter);
        
        return String.format("%02d:%02d:%02d:%d", hours, minutes % 60, seconds % 60, millis);
    }
}
