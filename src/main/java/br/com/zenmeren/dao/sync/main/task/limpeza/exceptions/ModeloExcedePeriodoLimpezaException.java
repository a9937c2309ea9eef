/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza.exceptions;

public class ModeloExcedePeriodoLimpezaException extends Exception {
	
	public ModeloExcedePeriodoLimpezaException(String message) {
		super(message);
	}
}
