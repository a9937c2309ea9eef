/*
 * Occurrence types with their own codes 1 to 18. Codes 1 to 7 stand alone, and 8 to 18 each wrap
 * one TIPO_EVENTO_DFE and take its description. fromCodigo goes from an event code to the
 * occurrence that event produces.
 */
package br.com.zenmeren.dfeholder.enums;

import br.com.zenmeren.dfeholder.enums.support.TipoOcorrencia;

public enum TIPO_OCORRENCIA implements TipoOcorrencia {

	AUTORIZACAO_DE_USO(1, "Autorizacao de uso"),
	DENEGACAO_DE_USO(2, "Denegacao de uso"),
	SUBSTITUICAO(3, "Substituicao"),
	SOLICITACAO_IMPRESSAO(4, "Solicitacao de impressao"),
	IMPRESSAO(5, "Impressao"),
	REGISTRO_ENTRADA(6, "Registro de entrada"),
	ACIONAMENTO_CONTINGENCIA(7, "Contingencia acionada"),
	CARTA_CORRECAO(8, TIPO_EVENTO_DFE.CARTA_CORRECAO),
	CANCELAMENTO(9, TIPO_EVENTO_DFE.CANCELAMENTO),
	ENCERRAMENTO(10, TIPO_EVENTO_DFE.ENCERRAMENTO),
	CANCELAMENTO_SUBSTITUICAO(11, TIPO_EVENTO_DFE.CANCELAMENTO_SUBSTITUICAO),
	INCLUSAO_CONDUTOR(12, TIPO_EVENTO_DFE.INCLUSAO_CONDUTOR),
	EPEC(13, TIPO_EVENTO_DFE.EPEC),
	CONFIRMACAO_OPERACAO(14, TIPO_EVENTO_DFE.CONFIRMACAO_OPERACAO),
	CIENCIA_OPERACAO(15, TIPO_EVENTO_DFE.CIENCIA_OPERACAO),
	DESCONHECIMENTO_OPERACAO(16, TIPO_EVENTO_DFE.DESCONHECIMENTO_OPERACAO),
	OPERACAO_NAO_REALIZADA(17, TIPO_EVENTO_DFE.OPERACAO_NAO_REALIZADA),
	PRESTACAO_DESACORDO(18, TIPO_EVENTO_DFE.PRESTACAO_DESACORDO);

	private final Integer codigo;
	private final String descricao;
	private final TIPO_EVENTO_DFE evento;

	/**
	 * For occurrences with no event; evento stays null, so fromCodigo never returns these.
	 */
	private TIPO_OCORRENCIA(Integer codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.evento = null;
	}

	/**
	 * Needs a non-null event, because its description is read here.
	 */
	private TIPO_OCORRENCIA(Integer codigo, TIPO_EVENTO_DFE evento) {
		this.codigo = codigo;
		this.descricao = evento.getDescricao();
		this.evento = evento;
	}

	@Override
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Not part of TipoOcorrencia, which declares only getCodigo.
	 */
	public String getDescricao() {
		return descricao;
	}

	/** Ocorrencia gerada por um evento registrado; null se o evento nao gera ocorrencia. */
	public static TipoOcorrencia fromCodigo(Integer codigoEvento, MODELO_ME modelo) {
		// The argument is an event code, not an occurrence code: 110112 with MDFE gives
		// ENCERRAMENTO and so occurrence 10, while fromCodigo(9, ...) gives null rather than
		// CANCELAMENTO.
		TIPO_EVENTO_DFE evento = TIPO_EVENTO_DFE.fromTipoId(codigoEvento == null ? null : Long.valueOf(codigoEvento), modelo);
		if (evento != null) {
			for (TIPO_OCORRENCIA valor : values()) {
				// Compares references; the event found here is never null, so constants without an
				// event never match.
				if (valor.evento == evento) {
					return valor;
				}
			}
		}
		return null;
	}
}
