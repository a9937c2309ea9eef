/*
 * DF-e status coded 0 to 14 in declaration order. fromCodigo compares with equals on each
 * constant's code, so a null argument never matches and yields null, as does any code above 14.
 */
package br.com.zenmeren.dfeholder.enums;

/** Situacao do DF-e no sistema novo (codigos internos). */
public enum STATUS_DFE {

	NAO_PROCESSADA(0),
	AUTORIZADA(1),
	ENCERRADA(2),
	CANCELADA(3),
	DENEGADA(4),
	REJEITADA(5),
	INUTILIZADA(6),
	SUBSTITUIDA(7),
	PROCESSAMENTO_INTERROMPIDO(8),
	NAO_CONSULTADO(9),
	FALHA_CONSULTA(10),
	NAO_ENCONTRADO(11),
	EM_PROCESSAMENTO_SEFAZ(12),
	CONSULTA_REJEITADA(13),
	CHAVE_ACESSO_INVALIDA(14);

	private final Integer codigo;

	private STATUS_DFE(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static STATUS_DFE fromCodigo(Integer codigo) {
		for (STATUS_DFE valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
