/*
 * Occurrence type contract, exposing only its numeric code.
 */
package br.com.zenmeren.dfeholder.enums.support;

public interface TipoOcorrencia {

	Integer getCodigo();
}
