package br.com.zenmeren.recebe.entidade;

/** Situacao do registro de entrada no sistema antigo. */
public enum STATUS_ENTRADA {

	NAO_REGISTRADA,
	REGISTRADA,
	RECUSADA
}
