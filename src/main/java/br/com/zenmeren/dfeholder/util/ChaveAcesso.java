package br.com.zenmeren.dfeholder.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;

/**
 * Chave de acesso de 44 digitos: cUF(2) AAMM(4) CNPJ/CPF do emitente(14) mod(2) serie(3) numero(9) tpEmis(1) cNF(8) cDV(1).
 * Tolerante: guarda so os digitos do texto recebido; as partes sao null se nao houver 44 digitos.
 * Nao final (ModelMapper faz proxy dela no meio de cadeias de getters).
 */
public class ChaveAcesso implements IChaveAcesso {

	private static final int TAMANHO = 44;

	private final String chave;

	public ChaveAcesso(String chave) {
		this.chave = chave == null ? null : chave.replaceAll("\\D", "");
	}

	@Override
	public String getNoMask() {
		return chave;
	}

	@Override
	public MODELO_ME getModelo() {
		String mod = parte(20, 22);
		return mod == null || mod.equals(MODELO_ME.NFSE.getCodigoModelo()) ? null : MODELO_ME.fromString(mod);
	}

	/** CNPJ do emitente, ou o CPF quando os 14 digitos sao 000 + um CPF valido e nao um CNPJ valido. */
	public IDocumento getCnpjEmitente() {
		String cnpj = parte(6, 20);
		if (cnpj == null) {
			return null;
		}
		String cpf = cnpj.substring(3);
		String documento = cnpj.startsWith("000") && !documentoValido(cnpj, 9) && documentoValido(cpf, 11) ? cpf : cnpj;
		return () -> documento;
	}

	public Integer getSerie() {
		return numero(parte(22, 25));
	}

	public Integer getNumrDocFiscal() {
		return numero(parte(25, 34));
	}

	public TIPO_EMISSAO getTipoEmissao() {
		return TIPO_EMISSAO.fromCodigo(numero(parte(34, 35)));
	}

	@Override
	public String toString() {
		return chave == null ? "" : chave;
	}

	private String parte(int inicio, int fim) {
		return chave != null && chave.length() == TAMANHO ? chave.substring(inicio, fim) : null;
	}

	private static Integer numero(String digitos) {
		return digitos == null ? null : Integer.valueOf(digitos);
	}

	/** Os dois ultimos digitos sao os DVs modulo 11 dos anteriores (pesos de 2 a pesoMaximo, da direita). */
	private static boolean documentoValido(String digitos, int pesoMaximo) {
		int tamanho = digitos.length();
		return digitoModulo11(digitos.substring(0, tamanho - 2), pesoMaximo) == digitos.charAt(tamanho - 2) - '0'
				&& digitoModulo11(digitos.substring(0, tamanho - 1), pesoMaximo) == digitos.charAt(tamanho - 1) - '0';
	}

	private static int digitoModulo11(String digitos, int pesoMaximo) {
		int soma = 0;
		int peso = 2;
		for (int i = digitos.length() - 1; i >= 0; i--) {
			soma += (digitos.charAt(i) - '0') * peso;
			peso = peso == pesoMaximo ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
