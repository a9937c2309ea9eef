/*
 * Print status; the codes do not follow declaration order, because FALHA_IMPRESSAO (3) comes
 * before IMPRESSO (2).
 */
package br.com.zenmeren.dfeholder.enums;

/** A ordem de declaracao e a ordem em que o status avanca. */
public enum StatusImpressao {

	NAO_SOLICITADO(0),
	IMPRESSAO_SOLICITADA(1),
	FALHA_IMPRESSAO(3),
	IMPRESSO(2),
	REIMPRESSO(4);

	private final Integer codigo;

	private StatusImpressao(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Compares ordinals, not codes: from FALHA_IMPRESSAO (ordinal 2) a move to IMPRESSO (ordinal
	 * 3) is allowed. A null value or the same status is refused.
	 */
	public boolean podeAtualizarStatusImpressao(StatusImpressao novo) {
		return novo != null && novo.ordinal() > ordinal();
	}

	public static StatusImpressao fromCodigo(Integer codigo) {
		for (StatusImpressao valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
