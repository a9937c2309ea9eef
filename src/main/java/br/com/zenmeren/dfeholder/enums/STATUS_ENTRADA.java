/*
 * Entry registration status coded 0 to 2; fromCodigo returns null for a null or unknown code.
 */
package br.com.zenmeren.dfeholder.enums;

/** Situacao do registro de entrada do DF-e recebido. */
public enum STATUS_ENTRADA {

	NAO_REGISTRADA(0),
	REGISTRADO_COM_DFE(1),
	RECUSADO(2);

	private final Integer codigo;

	private STATUS_ENTRADA(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static STATUS_ENTRADA fromCodigo(Integer codigo) {
		for (STATUS_ENTRADA valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
