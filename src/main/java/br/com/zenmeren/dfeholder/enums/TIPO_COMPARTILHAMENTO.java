/*
 * Sharing channel, an e-mail, JMS or web service destination, coded 1 to 10; fromCodigo returns
 * null for a null or unknown code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum TIPO_COMPARTILHAMENTO {

	EMAIL(1),
	JMS(2),
	WS_DOCFINDER(3),
	WS_ECANHOTO(4),
	WS_LASA(5),
	WS_NOOV(6),
	WS_PAMCARY(7),
	WS_PAO_ACUCAR(8),
	WS_VOLKSWAGEN(9),
	WS_WALMART(10);

	private final Integer codigo;

	private TIPO_COMPARTILHAMENTO(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static TIPO_COMPARTILHAMENTO fromCodigo(Integer codigo) {
		for (TIPO_COMPARTILHAMENTO valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
