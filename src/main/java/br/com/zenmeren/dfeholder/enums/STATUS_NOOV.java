/*
 * Outcome of a Noov send, coded 0 to 2; fromCodigo returns null for a null or unknown code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum STATUS_NOOV {

	NAO_ENVIADO(0),
	SUCESSO(1),
	FALHA(2);

	private final Integer codigo;

	private STATUS_NOOV(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public boolean isEnviadoComSucesso() {
		return this == SUCESSO;
	}

	public static STATUS_NOOV fromCodigo(Integer codigo) {
		for (STATUS_NOOV valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
