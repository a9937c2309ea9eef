/*
 * Two kinds of SEFAZ exchange, stored as codes 1 and 2 and mapped back by fromCodigo.
 */
package br.com.zenmeren.dfeholder.enums;

/** DFE_RECEPCAO: lote enviado (Autorizacao/Recepcao); DFE_RET_RECEPCAO: consulta do retorno (RetAutorizacao/RetRecepcao). */
public enum TIPO_ITERACAO {

	DFE_RECEPCAO(1),
	DFE_RET_RECEPCAO(2);

	private final Integer codigo;

	private TIPO_ITERACAO(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Returns null for a null or unlisted code, such as 0.
	 */
	public static TIPO_ITERACAO fromCodigo(Integer codigo) {
		for (TIPO_ITERACAO valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
