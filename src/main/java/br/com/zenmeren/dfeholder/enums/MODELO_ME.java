package br.com.zenmeren.dfeholder.enums;

public enum MODELO_ME {

	NFE("55", "NF-e"),
	NFCE("65", "NFC-e"),
	CTE("57", "CT-e"),
	MDFE("58", "MDF-e"),
	SAT_CFE("59", "CF-e SAT"),
	// NFS-e nao tem modelo SEFAZ: codigo interno, numerico
	NFSE("99", "NFS-e");

	private final String codigoModelo;
	private final String descricao;

	private MODELO_ME(String codigoModelo, String descricao) {
		this.codigoModelo = codigoModelo;
		this.descricao = descricao;
	}

	public String getCodigoModelo() {
		return codigoModelo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isNfe() {
		return this == NFE;
	}

	public boolean isNfce() {
		return this == NFCE;
	}

	public boolean isCte() {
		return this == CTE;
	}

	public boolean isMdfe() {
		return this == MDFE;
	}

	/**
	 * The CF-e check is on SAT_CFE; NFSE has no is* method.
	 */
	public boolean isCfe() {
		return this == SAT_CFE;
	}

	/** Pelo nome da constante; lanca IllegalArgumentException se desconhecido. */
	public static MODELO_ME fromName(String nome) {
		return valueOf(nome);
	}

	/** Pelo nome (sem diferenciar maiusculas) ou pelo codigo do modelo ("55"); null se desconhecido. */
	public static MODELO_ME fromString(String valor) {
		// Null or unmatched input returns null, unlike fromName, which throws.
		if (valor != null) {
			String texto = valor.trim();
			for (MODELO_ME modelo : values()) {
				// The name match ignores case, but the code match is exact after trim: " nfce" and
				// "65" give NFCE, "065" gives null.
				if (modelo.name().equalsIgnoreCase(texto) || modelo.codigoModelo.equals(texto)) {
					return modelo;
				}
			}
		}
		return null;
	}
}
