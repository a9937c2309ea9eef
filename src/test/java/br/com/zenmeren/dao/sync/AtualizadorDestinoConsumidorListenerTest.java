/*
 * Runs a real ConsumidorNotificante against the configured broker, using an
 * AtualizadorDestinoConsumidorListener subclass that records every delivery it sees. A binary
 * message must be acknowledged as consumed. A text message naming a class that is not a
 * Sincronizador must be refused and must then come back with the redelivered flag set. Deliveries
 * reach the test thread through a blocking queue, in the order the consumer received them.
 */
package br.com.zenmeren.dao.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.util.fila.ConsumidorNotificante;
import br.com.zenmeren.util.fila.ConsumidorNotificanteBuilder;
import br.com.zenmeren.util.fila.exception.ReenfileirarException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.junit.Test;

public class AtualizadorDestinoConsumidorListenerTest {

    /**
     * Snapshot of one delivery, taken inside the listener on the consumer thread.
     */
    private static final class Entrega {
        private final String id;
        private final boolean redelivered;
        private final boolean resultado;

        private Entrega(Message mensagem, boolean resultado) throws JMSException {
            this.id = mensagem.getJMSMessageID();
            this.redelivered = mensagem.getJMSRedelivered();
            this.resultado = resultado;
        }
    }

    @Test
    public void mensagemNaoTextoEDescartadaEClasseQueNaoESincronizadorERecusada() throws Exception {
        BlockingQueue<Entrega> entregas = new LinkedBlockingQueue<>();
        AtualizadorDestinoConsumidorListener listener = new AtualizadorDestinoConsumidorListener(null) {
            @Override
            public boolean novaMensagem(String fila, Message message) throws ReenfileirarException {
                // This is the real decision. The override only records it and returns the same
                // value, so commit or rollback is unchanged.
                boolean resultado = super.novaMensagem(fila, message);
                try {
                    entregas.add(new Entrega(message, resultado));
                } catch (JMSException e) {
                    // Escapes as a runtime exception, which the consumer treats as a refusal and
                    // rolls back.
                    throw new IllegalStateException(e);
                }
                return resultado;
            }
        };

        // Stops consumers left running in this JVM so that none of them takes the test messages
        // first.
        FilaTeste.pararConsumidores();
        try (FilaTeste fila = new FilaTeste()) {
            // Drops leftovers from earlier runs, which would otherwise be the first deliveries
            // seen.
            fila.esvaziar();
            BytesMessage binaria = fila.getSessao().createBytesMessage();
            binaria.writeBytes(new byte[] {1, 2, 3});
            fila.enviar(binaria);
            TextMessage texto = fila.getSessao().createTextMessage("NFE=>{}");
            // String is not a Sincronizador, so the listener must refuse this message.
            texto.setStringProperty("serializerType", String.class.getName());
            texto.setStringProperty("action", "incluir");
            texto.setLongProperty("sync_timestamp", System.currentTimeMillis());
            fila.enviar(texto);

            // A null selector takes every message. The 100 ms delay lets the refused message come
            // back quickly.
            ConsumidorNotificante consumidor = new ConsumidorNotificanteBuilder(FilaTeste.FILA_SINCRONIZACAO, null, listener).withDelay(100L).build();
            Thread thread = new Thread(consumidor);
            thread.start();
            try {
                // poll returns null after 30 seconds with no delivery, and the assertNotNull turns
                // that into a failure.
                Entrega primeira = entregas.poll(30, TimeUnit.SECONDS);
                assertNotNull(primeira);
                assertEquals(binaria.getJMSMessageID(), primeira.id);
                assertTrue("mensagem nao texto e descartada", primeira.resultado);

                Entrega recusada = entregas.poll(30, TimeUnit.SECONDS);
                assertNotNull(recusada);
                assertEquals(texto.getJMSMessageID(), recusada.id);
                assertFalse("classe que nao e Sincronizador e recusada", recusada.resultado);

                // The rollback returns the text message to the queue, so the next delivery has the
                // same ID with JMSRedelivered true.
                Entrega novaEntrega = entregas.poll(30, TimeUnit.SECONDS);
                assertNotNull(novaEntrega);
                assertEquals("a mensagem recusada volta para a fila", texto.getJMSMessageID(), novaEntrega.id);
                assertTrue(novaEntrega.redelivered);
            } finally {
                consumidor.parar();
                thread.join(10000L);
                // The refused message is still on the queue after the consumer stops, so it is
                // drained here.
                fila.esvaziar();
            }
        }
    }
}
