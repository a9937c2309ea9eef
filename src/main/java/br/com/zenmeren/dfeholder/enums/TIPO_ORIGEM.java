/*
 * Sources a document can come from, each stored as a code from 0 to 11 and mapped back by
 * fromCodigo.
 */
package br.com.zenmeren.dfeholder.enums;

public enum TIPO_ORIGEM {

	NAO_IDENTIFICADO(0),
	OOBJ_IMPORTA(1),
	REGISTRO_ENTRADA(2),
	CONSULTA_SEFAZ(3),
	ROBO_PORTAL_SAT(4),
	OOBJ_MAILER(5),
	OOBJ_API_REST(6),
	OOBJ_RECEBE(7),
	OOBJ_MOTOR(8),
	OOBJ_PAINEL(9),
	OOBJ_MDE(10),
	OOBJ_DFE_CLIENT(11);

	private final Integer codigo;

	private TIPO_ORIGEM(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * A null or unlisted code, such as 12, returns null, not NAO_IDENTIFICADO.
	 */
	public static TIPO_ORIGEM fromCodigo(Integer codigo) {
		for (TIPO_ORIGEM valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
