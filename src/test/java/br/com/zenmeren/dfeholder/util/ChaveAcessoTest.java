/*
 * Checks how ChaveAcesso splits an access key into model, issuer CNPJ, series, number and emission
 * type, and that a key too short to split yields null parts instead of failing.
 */
package br.com.zenmeren.dfeholder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;

import org.junit.Test;

public class ChaveAcessoTest {

    @Test
    public void partesDaChaveDeAcesso() {
        // The key is given with spaces; getNoMask returns it as the 44 digits without them.
        ChaveAcesso chave = new ChaveAcesso("3524 0511 2223 3300 0181 5500 1000 0012 3411 0203 0405");

        assertEquals("35240511222333000181550010000012341102030405", chave.getNoMask());
        assertEquals(MODELO_ME.NFE, chave.getModelo());
        assertEquals("11222333000181", chave.getCnpjEmitente().getNoMask());
        assertEquals(Integer.valueOf(1), chave.getSerie());
        assertEquals(Integer.valueOf(1234), chave.getNumrDocFiscal());
        assertEquals(TIPO_EMISSAO.fromCodigo(1), chave.getTipoEmissao());

        // Keys that differ in the model field map to NFC-e, CT-e and MDF-e.
        assertEquals(MODELO_ME.NFCE, new ChaveAcesso("35240511222333000181650030000043211112233445").getModelo());
        assertEquals(MODELO_ME.CTE, new ChaveAcesso("35240555666777000181570010000007771223344556").getModelo());
        assertEquals(MODELO_ME.MDFE, new ChaveAcesso("35240566777888000181580010000000551334455664").getModelo());
    }

    @Test
    public void chaveIncompletaNaoTemPartes() {
        // Only 25 digits are given, so model, document number and CNPJ are all null.
        ChaveAcesso chave = new ChaveAcesso("3524051122233300018155001");

        assertNull(chave.getModelo());
        assertNull(chave.getNumrDocFiscal());
        assertNull(chave.getCnpjEmitente());
    }
}
