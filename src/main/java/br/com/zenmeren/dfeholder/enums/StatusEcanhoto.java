/*
 * Outcome of an e-Canhoto send, with no numeric code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum StatusEcanhoto {

	NAO_ENVIADO,
	SUCESSO,
	FALHA
}
