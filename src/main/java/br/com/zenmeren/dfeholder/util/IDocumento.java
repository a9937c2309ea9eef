package br.com.zenmeren.dfeholder.util;

/** CNPJ ou CPF. */
public interface IDocumento {

	/** Somente os digitos. */
	String getNoMask();
}
