/*
 * Stored XML type, coded 1 to 22 in blocks per model: NF-e 1 to 6, NFC-e 7 to 12, CT-e 13 to 18,
 * MDF-e 19 to 22. MDF-e has no cancellation or void entries. fromCodigo returns null for a null or
 * unknown code.
 */
package br.com.zenmeren.dfeholder.enums;

/** Tipo do XML guardado de um documento de evento (raizes como em me.reader.TIPO_DOCUMENTO). */
public enum TIPO_DOCUMENTO {

	NFE(1),
	PROC_NFE(2),
	ENVI_NFE(3),
	PROC_CANC_NFE(4),
	PROC_INUT_NFE(5),
	PROC_EVENTO_NFE(6),
	NFCE(7),
	PROC_NFCE(8),
	ENVI_NFCE(9),
	PROC_CANC_NFCE(10),
	PROC_INUT_NFCE(11),
	PROC_EVENTO_NFCE(12),
	CTE(13),
	PROC_CTE(14),
	ENVI_CTE(15),
	PROC_CANC_CTE(16),
	PROC_INUT_CTE(17),
	PROC_EVENTO_CTE(18),
	MDFE(19),
	PROC_MDFE(20),
	ENVI_MDFE(21),
	PROC_EVENTO_MDFE(22);

	private final Integer codigo;

	private TIPO_DOCUMENTO(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static TIPO_DOCUMENTO fromCodigo(Integer codigo) {
		for (TIPO_DOCUMENTO valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
