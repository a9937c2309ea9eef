/*
 * Environment, 1 production and 2 homologation; fromCodigo returns null for any other code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum TIPO_AMBIENTE {

	PRODUCAO(1),
	HOMOLOGACAO(2);

	private final Integer value;

	private TIPO_AMBIENTE(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public static TIPO_AMBIENTE fromCodigo(Integer codigo) {
		for (TIPO_AMBIENTE tipo : values()) {
			if (tipo.value.equals(codigo)) {
				return tipo;
			}
		}
		return null;
	}
}
