/*
 * Origin of a sharing, each constant carrying a numeric code; fromCodigo scans the constants and
 * returns null for a null or unknown code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum ORIGEM_COMPARTILHAMENTO {

	NAO_IDENTIFICADO(0),
	OOBJ_RECEBE(1),
	OOBJ_MOTOR(2),
	OOBJ_PAINEL(3),
	OOBJ_MDE(4),
	ENTREGA_PERIFERICO(5),
	ENVIO_FTP(6);

	private final Integer codigo;

	private ORIGEM_COMPARTILHAMENTO(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static ORIGEM_COMPARTILHAMENTO fromCodigo(Integer codigo) {
		for (ORIGEM_COMPARTILHAMENTO valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
