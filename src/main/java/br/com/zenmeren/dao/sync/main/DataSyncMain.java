/*
 * Starts worker threads that consume the sync queue and hand each message to an
 * AtualizadorDestinoConsumidorListener built on a shared EntityManagerFactory. The single eager
 * instance registers NOcorrenciaDFeSinc for INOcorrenciaDFe when the class loads. start() launches
 * consumers at most once, using a factory it builds itself. iniciarConsumidoresSincronizacao
 * launches consumers with the caller's factory and leaves the started flag untouched.
 */
package br.com.zenmeren.dao.sync.main;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.AtualizadorDestinoConsumidorListener;
import br.com.zenmeren.dao.sync.negocio.INOcorrenciaDFe;
import br.com.zenmeren.dao.sync.negocio.NOcorrenciaDFeSinc;
import br.com.zenmeren.util.fila.ConsumidorNotificante;
import br.com.zenmeren.util.fila.ConsumidorNotificanteBuilder;
import gov.sefaz.util.JNDIUtil;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.utils.core.dao.sync.aop.AbstractSincronizador;

public class DataSyncMain {

    private static final int DEFAULT_NUM_THREADS = 10;
    private static final String NOME_FILA_SINCRONIZACAO = "fila_sincronizacao";

	private static final DataSyncMain instance = new DataSyncMain();
	
    /**
     * Set only after start has launched its consumers; a later start call returns at once and
     * launches nothing.
     */
    private boolean started;
    
    private EntityManagerFactory entityManagerFactory;
    
    private DataSyncMain() {
		FactoryUtil.getFactory(AbstractSincronizador.MODO_OPERACAO.SINCRONIZACAO.profile).replace(INOcorrenciaDFe.class, NOcorrenciaDFeSinc.class);
    }
    
    public static final DataSyncMain getInstance() {
    	return instance;
    }

    public void start() {
    	start(DEFAULT_NUM_THREADS);
    }

    public final void start(int threads) {
    	if(started) {
    		return;
    	}
    	
		// Only start stores a factory here, and only on its first run; consumers launched through
		// iniciarConsumidoresSincronizacao never set it.
		if (entityManagerFactory == null) {
			JNDIUtil.bindDatasourceJndi("DataSync");
			entityManagerFactory = Persistence.createEntityManagerFactory("migrationSchema");
		}

		//Iniciando consumidores de sincronizacao
        iniciarConsumidoresSincronizacao(entityManagerFactory, threads);
        started = true;
    }
    

	public final void iniciarConsumidoresSincronizacao(EntityManagerFactory entityManagerFactory) {
    	iniciarConsumidoresSincronizacao(entityManagerFactory, DEFAULT_NUM_THREADS);
    }
	
	/**
	 * Each call starts the requested number of new consumers, all reading the same queue name with
	 * a delay of 100, and a count of 0 starts none. The threads are non-daemon, so the JVM keeps
	 * running after main returns.
	 */
	public final void iniciarConsumidoresSincronizacao(EntityManagerFactory entityManagerFactory, int threads) {
		for(int i = 0; i < threads; i++){
            ConsumidorNotificante consumidor = new ConsumidorNotificanteBuilder(NOME_FILA_SINCRONIZACAO, null, new AtualizadorDestinoConsumidorListener(entityManagerFactory)).withDelay(100L).build();
            Thread t = new Thread(consumidor, "ConsumidorSincronizacao-" + i);
            t.setDaemon(false);
            t.start();
        }
    }

	public boolean isStarted() {
		return started;
	}
}
