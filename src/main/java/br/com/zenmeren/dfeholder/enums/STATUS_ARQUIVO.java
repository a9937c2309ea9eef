/*
 * Validity states of a stored XML, each persisted as an integer code from 0 to 3 and read back
 * through fromCodigo.
 */
package br.com.zenmeren.dfeholder.enums;

/** Validade do XML guardado. */
public enum STATUS_ARQUIVO {

	NAO_VERIFICADO(0),
	VALIDO(1),
	INVALIDO(2),
	NAO_RECEBIDO(3);

	private final Integer codigo;

	private STATUS_ARQUIVO(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public boolean isValido() {
		return this == VALIDO;
	}

	/** Um novo status pode substituir este. */
	public boolean isPermiteRevalidar() {
		return this != VALIDO;
	}

	/**
	 * Linear scan over the constants; a null or unlisted code matches nothing and yields null.
	 */
	public static STATUS_ARQUIVO fromCodigo(Integer codigo) {
		for (STATUS_ARQUIVO valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
