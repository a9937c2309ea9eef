/*
 * Gives each supported MODELO_ME a fixed set of names. These are five lowercase strings that read
 * as table and column names, the MODELO_ME itself, and an uppercase key string. Callers resolve a
 * model through fromModelo and then read the names through the getters. All fields are final, so
 * the enum holds no changing state.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza.enums;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import org.apache.commons.lang.NotImplementedException;

public enum QueryParams {
	
	NFE("nfe_iteracao", "nfe_ocorrencia","chave_unica", "nfe", "nfe_id", MODELO_ME.NFE, "NFE_REGISTRO_ITERACAO"),
	NFCE("nfce_iteracao", "nfce_ocorrencia", "chave_unica", "nfce", "nfce_id", MODELO_ME.NFCE, "NFCE_REGISTRO_ITERACAO"),
	/**
	 * NFSE is the only constant whose unique-key column differs: it uses chave_unica_nfse where
	 * the others use chave_unica.
	 */
	NFSE("nfse_iteracao", "nfse_ocorrencia", "chave_unica_nfse", "nfse", "nfse_id", MODELO_ME.NFSE, "NFSE_REGISTRO_ITERACAO"),
	CTE("cte_iteracao", "cte_ocorrencia", "chave_unica", "cte", "cte_id", MODELO_ME.CTE, "CTE_REGISTRO_ITERACAO"),
	MDFE("mdfe_iteracao", "mdfe_ocorrencia", "chave_unica", "mdfe", "mdfe_id", MODELO_ME.MDFE, "MDFE_REGISTRO_ITERACAO");
	
	
	private final String tabelaIteracao;
	private final String tabelaOcorrencia;
	private final String colunaChaveUnica;
	private final String tabelaDfe;
	private final String colunaDfeId;
	private final MODELO_ME modelo;
	/**
	 * Each value is the model name in upper case followed by _REGISTRO_ITERACAO, for example
	 * NFCE_REGISTRO_ITERACAO.
	 */
	private final String chaveControleId;
	
	private QueryParams(String tabelaIteracao,
		String tabelaOcorrencia,
		String colunaChaveUnica,
		String tabelaDfe,
		String colunaDfeId,
		MODELO_ME modelo,
		String chaveControleId) {
		this.tabelaIteracao = tabelaIteracao;
		this.tabelaOcorrencia = tabelaOcorrencia;
		this.colunaChaveUnica = colunaChaveUnica;
		this.tabelaDfe = tabelaDfe;
		this.colunaDfeId = colunaDfeId;
		this.modelo = modelo;
		this.chaveControleId = chaveControleId;
	}

	public String getTabelaIteracao() {
		return this.tabelaIteracao;
	}

	public String getTabelaOcorrencia() {
		return this.tabelaOcorrencia;
	}

	public String getColunaChaveUnica() {
		return this.colunaChaveUnica;
	}

	public String getTabelaDfe() {
		return this.tabelaDfe;
	}

	public String getColunaDfeId() {
		return this.colunaDfeId;
	}
	
	public MODELO_ME getModelo() {
		return this.modelo;
	}

	public String getChaveControleId() {
		return this.chaveControleId;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose modelo equals the
	 * argument. Each of the five constants holds a different MODELO_ME, so at most one can match.
	 */
	public static QueryParams fromModelo(MODELO_ME modelo) {
		if (modelo != null) {
			for (QueryParams qp : QueryParams.values()) {
				if (modelo.equals(qp.getModelo())) {
					return qp;
				}
			}
		}
		
		// Reached for null and for any MODELO_ME that has no constant here, so the method never
		// returns null. NotImplementedException is unchecked, so callers are not forced to catch
		// it.
		throw new NotImplementedException("MODELO_ME nao possui implementacao para limpeza");
	}
}
