/*
 * Event types with code, description and an optional model used to tell apart reused codes.
 * TIPO_OCORRENCIA and STATUS_MANIFESTO_VIGENTE refer to these constants, so renaming or removing
 * one affects them.
 */
package br.com.zenmeren.dfeholder.enums;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;

/** tpEvento; o modelo so e informado quando o mesmo codigo tem outro sentido em outro modelo. */
public enum TIPO_EVENTO_DFE implements TipoEvento {

	CARTA_CORRECAO(110110, "Carta de Correcao", null),
	CANCELAMENTO(110111, "Cancelamento", null),
	/**
	 * These two share 110112; each carries a model so fromTipoId can tell them apart.
	 */
	ENCERRAMENTO(110112, "Encerramento", MODELO_ME.MDFE),
	CANCELAMENTO_SUBSTITUICAO(110112, "Cancelamento por substituicao", MODELO_ME.NFCE),
	INCLUSAO_CONDUTOR(110114, "Inclusao Condutor", null),
	EPEC(110140, "EPEC", null),
	CONFIRMACAO_OPERACAO(210200, "Confirmacao da Operacao", null),
	CIENCIA_OPERACAO(210210, "Ciencia da Operacao", null),
	DESCONHECIMENTO_OPERACAO(210220, "Desconhecimento da Operacao", null),
	OPERACAO_NAO_REALIZADA(210240, "Operacao nao Realizada", null),
	PRESTACAO_DESACORDO(610110, "Prestacao do Servico em Desacordo", null);

	private final Integer codigo;
	private final String descricao;
	private final MODELO_ME modelo;

	private TIPO_EVENTO_DFE(Integer codigo, String descricao, MODELO_ME modelo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.modelo = modelo;
	}

	@Override
	public Integer getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * The same code as codigo, widened to Long.
	 */
	@Override
	public Long getTipoId() {
		return Long.valueOf(codigo);
	}

	/**
	 * Both cancellation kinds count, the one by substitution included.
	 */
	public boolean isCancelamento() {
		return this == CANCELAMENTO || this == CANCELAMENTO_SUBSTITUICAO;
	}

	public boolean isEncerramento() {
		return this == ENCERRAMENTO;
	}

	public boolean isEventoManifestacao() {
		return this == CONFIRMACAO_OPERACAO || this == CIENCIA_OPERACAO || this == DESCONHECIMENTO_OPERACAO
				|| this == OPERACAO_NAO_REALIZADA;
	}

	/** Pelo codigo e pelo modelo do documento (110112: encerramento no MDF-e, cancelamento por substituicao na NFC-e). */
	public static TIPO_EVENTO_DFE fromTipoId(Long tipoId, MODELO_ME modelo) {
		if (tipoId != null) {
			for (TIPO_EVENTO_DFE tipo : values()) {
				// The first match in declaration order wins; a null model on the constant matches
				// any model. 110112 with MDFE gives ENCERRAMENTO and with NFCE gives
				// CANCELAMENTO_SUBSTITUICAO. With NFE or a null model it gives null, because both
				// constants carry a model that differs.
				if (tipo.codigo.longValue() == tipoId.longValue() && (tipo.modelo == null || tipo.modelo == modelo)) {
					return tipo;
				}
			}
		}
		return null;
	}
}
