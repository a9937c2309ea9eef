/*
 * Has no numeric code, unlike its sibling enums. Each is* helper tests for exactly one constant;
 * NAO_CONSULTADO, EM_PROCESSAMENTO_SEFAZ and CHAVE_ACESSO_INVALIDA have none.
 */
package br.com.zenmeren.dfeholder.enums;

/** Situacao do documento recebido, pela consulta de situacao na SEFAZ. */
public enum STATUS_DOCUMENTO {

	NAO_CONSULTADO,
	FALHA_CONSULTA,
	NAO_ENCONTRADO,
	AUTORIZADO,
	CANCELADO,
	DENEGADO,
	EM_PROCESSAMENTO_SEFAZ,
	REJEITADA,
	CHAVE_ACESSO_INVALIDA;

	public boolean isAutorizado() {
		return this == AUTORIZADO;
	}

	public boolean isCancelado() {
		return this == CANCELADO;
	}

	public boolean isDenegado() {
		return this == DENEGADO;
	}

	public boolean isNaoEncontrado() {
		return this == NAO_ENCONTRADO;
	}

	public boolean isFalhaConsulta() {
		return this == FALHA_CONSULTA;
	}

	public boolean isRejeitado() {
		return this == REJEITADA;
	}
}
