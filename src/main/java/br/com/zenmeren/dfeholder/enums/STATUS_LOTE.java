/*
 * Coded lot status, 0 to 12 in declaration order, with the same constant names as
 * ELotePojo.STATUS_LOTE, which carries no codes. fromCodigo returns null for a null or unknown
 * code.
 */
package br.com.zenmeren.dfeholder.enums;

public enum STATUS_LOTE {

	AGUARDANDO_ENVIO(0),
	AGUARDANDO_RETORNO(1),
	FALHA_COMUN_ENVIO(2),
	FALHA_COMUN_RETORNO(3),
	LOTE_NAO_TRANSMITIDO(4),
	LOTE_PROCESSADO(5),
	LOTE_RECEBIDO(6),
	REJEICAO_ENVIO_MOMENTANEA(7),
	REJEICAO_ENVIO_PERMANENTE(8),
	REJEICAO_RETORNO_MOMENTANEA(9),
	REJEICAO_RETORNO_PERMANENTE(10),
	FALHA_TRANSMISSAO(11),
	FALHA_COMUNICACAO_HYSTRIX(12);

	private final Integer codigo;

	private STATUS_LOTE(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static STATUS_LOTE fromCodigo(Integer codigo) {
		for (STATUS_LOTE valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
