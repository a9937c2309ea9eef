/*
 * Test-side JMS access to fila_sincronizacao through one connection and a non-transacted
 * auto-acknowledge session. It is used to build and send messages, drain the queue, and stop
 * consumer threads left running in the JVM. close must be called, as try-with-resources does, to
 * release the connection.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.nfe.MEConfig;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/** Acesso de teste ao broker ActiveMQ configurado (jms.broker.url). */
public final class FilaTeste implements AutoCloseable {

    public static final String FILA_SINCRONIZACAO = "fila_sincronizacao";

    private final Connection conexao;
    private final Session sessao;

    public FilaTeste() throws JMSException {
        conexao = new ActiveMQConnectionFactory(MEConfig.getInstance().getString("jms.broker.url")).createConnection();
        conexao.start();
        sessao = conexao.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    public Session getSessao() {
        return sessao;
    }

    public void enviar(Message mensagem) throws JMSException {
        // A producer is created for each send and closed right after it.
        try (MessageProducer produtor = sessao.createProducer(sessao.createQueue(FILA_SINCRONIZACAO))) {
            produtor.send(mensagem);
        }
    }

    /** Consome o que sobrou na fila de sincronizacao. */
    public void esvaziar() throws JMSException {
        try (MessageConsumer consumidor = sessao.createConsumer(sessao.createQueue(FILA_SINCRONIZACAO))) {
            // Auto-acknowledge removes each received message. The loop ends after 500 ms with
            // nothing received, so messages still held by another consumer are not drained.
            while (consumidor.receive(500L) != null) {
                // descartada
            }
        }
    }

    /** Para as threads consumidoras que DataSyncMain (ou DataMigrationMain) deixou rodando nesta JVM. */
    public static void pararConsumidores() throws InterruptedException {
        for (Thread consumidor : Thread.getAllStackTraces().keySet()) {
            if (consumidor.getName().startsWith("ConsumidorSincronizacao-")) {
                // ConsumidorNotificante treats an interrupt as a stop request. join waits up to 10
                // seconds for each thread.
                consumidor.interrupt();
                consumidor.join(10000L);
            }
        }
    }

    @Override
    public void close() throws JMSException {
        conexao.close();
    }
}
