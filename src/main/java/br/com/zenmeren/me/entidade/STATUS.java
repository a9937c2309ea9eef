package br.com.zenmeren.me.entidade;

/** Situacao da averbacao. */
public enum STATUS {

	/**
	 * No explicit code; only the constant's name and position identify it.
	 */
	SUCESSO,
	FALHA,
	NAO_AVERBADO
}
