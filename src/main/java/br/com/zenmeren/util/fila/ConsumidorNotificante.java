/*
 * Pulls messages one at a time from a JMS queue and hands each one to a ConsumidorListener, then
 * commits or rolls back the transacted session according to the listener's answer. run holds two
 * loops. The outer loop builds a fresh connection, session and consumer. The inner loop receives
 * messages until a stop is requested. Any JMS or runtime failure drops back to the outer loop,
 * which closes the connection and tries again after a pause. The volatile ativo flag is set by
 * parar or by a thread interrupt, and it is the only stop signal that both loops check.
 */
package br.com.zenmeren.util.fila;

import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.fila.exception.ReenfileirarException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

// Sessao transacionada: commit quando o listener devolve true; rollback (nova entrega, depois ActiveMQ.DLQ) quando devolve
// false ou lanca excecao. Reconecta apos falha do broker. Para com parar() ou interrompendo a thread.
public class ConsumidorNotificante implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(ConsumidorNotificante.class);

    /**
     * Receive timeout. A bounded wait lets the inner loop recheck the stop flag about once a
     * second even when the queue is idle.
     */
    private static final long ESPERA_RECEBIMENTO_MS = 1000L;
    private static final long ESPERA_RECONEXAO_MS = 5000L;

    private final String fila;
    private final String seletor;
    private final ConsumidorListener listener;
    /**
     * Pause in milliseconds after an empty receive or a refused message, so that a message rolled
     * back to the broker is not redelivered in a tight loop.
     */
    private final long delay;
    private volatile boolean ativo = true;

    ConsumidorNotificante(String fila, String seletor, ConsumidorListener listener, long delay) {
        this.fila = fila;
        this.seletor = seletor;
        this.listener = listener;
        this.delay = delay;
    }

    /**
     * The loops see the flag once the current receive returns, so stopping takes up to about a
     * second plus any pending delay.
     */
    public void parar() {
        ativo = false;
    }

    @Override
    public void run() {
        while (emExecucao()) {
            Connection conexao = null;
            try {
                // A new factory is built on each attempt, so jms.broker.url is read again on every
                // reconnection.
                ActiveMQConnectionFactory fabrica = new ActiveMQConnectionFactory(MEConfig.getInstance().getString("jms.broker.url"));
                // A queue prefetch of 1 limits dispatch to one unconsumed message at a time for
                // this consumer.
                fabrica.getPrefetchPolicy().setQueuePrefetch(1);
                conexao = fabrica.createConnection();
                conexao.start();
                // The session is transacted, so nothing is acknowledged until processar calls
                // commit.
                Session sessao = conexao.createSession(true, Session.SESSION_TRANSACTED);
                MessageConsumer consumidor = sessao.createConsumer(sessao.createQueue(fila), seletor);
                LOGGER.info("Consumindo a fila " + fila);
                while (emExecucao()) {
                    Message mensagem = consumidor.receive(ESPERA_RECEBIMENTO_MS);
                    // A null means the one-second timeout passed with no message.
                    if (mensagem == null || !processar(sessao, mensagem)) {
                        aguardar(delay);
                    }
                }
            } catch (JMSException | RuntimeException e) {
                // When a stop was requested, for example when an interrupt made receive fail, the
                // loop ends without the reconnection pause.
                if (emExecucao()) {
                    LOGGER.error("Falha ao consumir a fila " + fila + ", nova conexao em " + ESPERA_RECONEXAO_MS + " ms", e);
                    aguardar(ESPERA_RECONEXAO_MS);
                }
            } finally {
                // Closing the connection also closes its session and consumer, so each retry
                // starts from a new connection.
                fechar(conexao);
            }
        }
        LOGGER.info("Consumidor da fila " + fila + " encerrado");
    }

    /**
     * A listener exception counts the same as false. A failure in commit or rollback propagates as
     * a JMSException to run, which reconnects.
     */
    private boolean processar(Session sessao, Message mensagem) throws JMSException {
        boolean processada = false;
        try {
            processada = listener.novaMensagem(fila, mensagem);
        } catch (ReenfileirarException | RuntimeException e) {
            LOGGER.warn("Mensagem " + mensagem.getJMSMessageID() + " da fila " + fila + " sera entregue novamente", e);
        }
        if (processada) {
            sessao.commit();
        } else {
            sessao.rollback();
        }
        return processada;
    }

    // uma interrupcao da thread vale como pedido de parada (o cliente JMS pode limpar o flag depois)
    private boolean emExecucao() {
        if (Thread.currentThread().isInterrupted()) {
            ativo = false;
        }
        return ativo;
    }

    private static void aguardar(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the next emExecucao call sees it and stops the
            // loops.
            Thread.currentThread().interrupt();
        }
    }

    private static void fechar(Connection conexao) {
        if (conexao != null) {
            try {
                conexao.close();
            } catch (JMSException e) {
                LOGGER.warn("Falha ao fechar a conexao JMS", e);
            }
        }
    }
}
