/*
 * Event type contract with a code, a description and the code as a Long id.
 */
package br.com.zenmeren.dfeholder.enums.support;

public interface TipoEvento {

	Integer getCodigo();

	String getDescricao();

	Long getTipoId();
}
