/*
 * Collects the queue name, selector and listener for a ConsumidorNotificante; the delay stays 0
 * unless withDelay is called.
 */
package br.com.zenmeren.util.fila;

public class ConsumidorNotificanteBuilder {

    private final String fila;
    private final String seletor;
    private final ConsumidorListener listener;
    private long delay;

    public ConsumidorNotificanteBuilder(String fila, String seletor, ConsumidorListener listener) {
        this.fila = fila;
        this.seletor = seletor;
        this.listener = listener;
    }

    /**
     * Returns this for chaining; the last value set wins, and each build call creates a new
     * consumer.
     */
    public ConsumidorNotificanteBuilder withDelay(long millis) {
        this.delay = millis;
        return this;
    }

    public ConsumidorNotificante build() {
        return new ConsumidorNotificante(fila, seletor, listener, delay);
    }
}
