/*
 * Checked, message-less exception declared by ConsumidorListener.novaMensagem for re-queueing.
 */
package br.com.zenmeren.util.fila.exception;

public class ReenfileirarException extends Exception {

    private static final long serialVersionUID = 1L;
}
