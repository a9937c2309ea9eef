/*
 * Maps the manifestation events held in TIPO_EVENTO_DFE to codes 1 to 4; fromCodigo(0) yields null
 * because no constant holds 0.
 */
package br.com.zenmeren.dfeholder.enums;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;

/** Manifestacao do destinatario vigente na NF-e (0 = nenhuma). */
public enum STATUS_MANIFESTO_VIGENTE {

	CIENCIA_OPERACAO(1, TIPO_EVENTO_DFE.CIENCIA_OPERACAO),
	CONFIRMACAO_OPERACAO(2, TIPO_EVENTO_DFE.CONFIRMACAO_OPERACAO),
	DESCONHECIMENTO_OPERACAO(3, TIPO_EVENTO_DFE.DESCONHECIMENTO_OPERACAO),
	OPERACAO_NAO_REALIZADA(4, TIPO_EVENTO_DFE.OPERACAO_NAO_REALIZADA);

	private final Integer codigo;
	private final TIPO_EVENTO_DFE evento;

	private STATUS_MANIFESTO_VIGENTE(Integer codigo, TIPO_EVENTO_DFE evento) {
		this.codigo = codigo;
		this.evento = evento;
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Compares event codes only and ignores the model. Each manifestation code is unique, so no
	 * ambiguity arises: TIPO_EVENTO_DFE.CIENCIA_OPERACAO (210210) gives CIENCIA_OPERACAO, code 1.
	 * An event that is not a manifestation, such as CANCELAMENTO, gives null.
	 */
	public static STATUS_MANIFESTO_VIGENTE fromTipoEvento(TipoEvento tipoEvento) {
		if (tipoEvento != null) {
			for (STATUS_MANIFESTO_VIGENTE valor : values()) {
				if (valor.evento.getCodigo().equals(tipoEvento.getCodigo())) {
					return valor;
				}
			}
		}
		return null;
	}

	public static STATUS_MANIFESTO_VIGENTE fromCodigo(Integer codigo) {
		for (STATUS_MANIFESTO_VIGENTE valor : values()) {
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}
}
