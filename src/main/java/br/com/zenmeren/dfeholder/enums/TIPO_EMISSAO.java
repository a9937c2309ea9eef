/*
 * Emission type coded 1 to 9. fromCodigo returns null for unknown codes, so a key digit of 0 gives
 * null.
 */
package br.com.zenmeren.dfeholder.enums;

/** tpEmis (no MDF-e, 2 = contingencia). */
public enum TIPO_EMISSAO {

	NORMAL(1),
	FS_IA(2),
	SCAN(3),
	EPEC(4),
	FS_DA(5),
	SVC_AN(6),
	SVC_RS(7),
	SVC_SP(8),
	OFFLINE(9);

	private final Integer value;

	private TIPO_EMISSAO(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public boolean isEmissaoNormal() {
		return this == NORMAL;
	}

	/**
	 * True for every constant except NORMAL, FS_IA included.
	 */
	public boolean isContingencia() {
		return this != NORMAL;
	}

	public static TIPO_EMISSAO fromCodigo(Integer codigo) {
		for (TIPO_EMISSAO tipo : values()) {
			if (tipo.value.equals(codigo)) {
				return tipo;
			}
		}
		return null;
	}
}
