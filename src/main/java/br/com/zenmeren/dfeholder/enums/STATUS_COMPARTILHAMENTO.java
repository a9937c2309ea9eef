/*
 * Outcome of a sharing, coded 0 to 2; fromCodigo returns null for a null or unknown code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum STATUS_COMPARTILHAMENTO {

	PENDENTE(0),
	SUCESSO(1),
	FALHA(2);

	private final Integer codigo;

	private STATUS_COMPARTILHAMENTO(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static STATUS_COMPARTILHAMENTO fromCodigo(Integer codigo) {
		for (STATUS_COMPARTILHAMENTO valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
