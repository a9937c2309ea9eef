package br.com.zenmeren.dfeholder.enums;

/** Versao de layout preferida de cada modelo. */
public enum VERSAO_ME {

	NFE_400(MODELO_ME.NFE, "4.00"),
	NFCE_400(MODELO_ME.NFCE, "4.00"),
	CTE_400(MODELO_ME.CTE, "4.00"),
	MDFE_300(MODELO_ME.MDFE, "3.00");

	private final MODELO_ME modelo;
	private final String versao;

	private VERSAO_ME(MODELO_ME modelo, String versao) {
		this.modelo = modelo;
		this.versao = versao;
	}

	public String getVersao() {
		return versao;
	}

	/** Ha uma so versao por modelo, a atual; todos os chamadores passam atual = true. Null para modelo sem versao. */
	public static VERSAO_ME getVersaoPreferida(MODELO_ME modelo, boolean atual) {
		// atual is not read. The first declared constant for the model wins, so a second one for
		// the same model would never be returned.
		for (VERSAO_ME valor : values()) {
			if (valor.modelo == modelo) {
				return valor;
			}
		}
		return null;
	}
}
