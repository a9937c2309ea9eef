/*
 * Tests that TIPO_DOCUMENTO.identificaTipoDocumento maps raw XML text to a document type, and that
 * it returns null for text it cannot place. The expected type depends on the root element and its
 * namespace. For NF-e roots it also depends on the mod value.
 */
package br.com.zenmeren.me.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TIPO_DOCUMENTOTest {

    /**
     * Starts with a space so it can be appended directly after an element name.
     */
    private static final String NS_NFE = " xmlns=\"http://www.portalfiscal.inf.br/nfe\"";

    /**
     * Wraps a minimal NF-e in the given root, with modelo as the mod value. The same root can then
     * yield different types: nfeProc with 55 gives PROC_NFE, and with 65 gives PROC_NFCE.
     */
    private static String nfe(String raiz, String modelo) {
        return "<" + raiz + NS_NFE + "><NFe><infNFe><ide><cUF>35</cUF><mod>" + modelo + "</mod></ide></infNFe></NFe></" + raiz + ">";
    }

    @Test
    public void identificaCadaRaiz() {
        // A leading XML declaration must not stop the root from being recognised.
        assertEquals(TIPO_DOCUMENTO.PROC_NFE, TIPO_DOCUMENTO.identificaTipoDocumento("<?xml version=\"1.0\"?>" + nfe("nfeProc", "55")));
        assertEquals(TIPO_DOCUMENTO.PROC_NFCE, TIPO_DOCUMENTO.identificaTipoDocumento(nfe("nfeProc", "65")));
        assertEquals(TIPO_DOCUMENTO.ENVI_NFE, TIPO_DOCUMENTO.identificaTipoDocumento(nfe("enviNFe", "55")));
        // A bare NFe root with mod 65 is expected to give NFCE.
        assertEquals(TIPO_DOCUMENTO.NFCE, TIPO_DOCUMENTO.identificaTipoDocumento(
                "<NFe" + NS_NFE + "><infNFe><ide><mod>65</mod></ide></infNFe></NFe>"));
        assertEquals(TIPO_DOCUMENTO.PROC_EVENTO_NFE, TIPO_DOCUMENTO.identificaTipoDocumento(
                "<procEventoNFe" + NS_NFE + "><evento><infEvento><chNFe>35240511222333000181550010000012341102030405</chNFe></infEvento></evento></procEventoNFe>"));
        assertEquals(TIPO_DOCUMENTO.PROC_CTE, TIPO_DOCUMENTO.identificaTipoDocumento("<cteProc xmlns=\"http://www.portalfiscal.inf.br/cte\"/>"));
        assertEquals(TIPO_DOCUMENTO.CTE, TIPO_DOCUMENTO.identificaTipoDocumento("<CTe xmlns=\"http://www.portalfiscal.inf.br/cte\"/>"));
        assertEquals(TIPO_DOCUMENTO.PROC_EVENTO_CTE, TIPO_DOCUMENTO.identificaTipoDocumento("<procEventoCTe xmlns=\"http://www.portalfiscal.inf.br/cte\"/>"));
        assertEquals(TIPO_DOCUMENTO.PROC_MDFE, TIPO_DOCUMENTO.identificaTipoDocumento("<mdfeProc xmlns=\"http://www.portalfiscal.inf.br/mdfe\"/>"));
        assertEquals(TIPO_DOCUMENTO.PROC_EVENTO_MDFE, TIPO_DOCUMENTO.identificaTipoDocumento("<procEventoMDFe xmlns=\"http://www.portalfiscal.inf.br/mdfe\"/>"));
        // CFe is expected to be recognised even with no namespace declared.
        assertEquals(TIPO_DOCUMENTO.CFE, TIPO_DOCUMENTO.identificaTipoDocumento("<CFe/>"));
    }

    @Test
    public void textoQueNaoEDocumentoConhecido() {
        assertNull(TIPO_DOCUMENTO.identificaTipoDocumento("nao e xml"));
        assertNull(TIPO_DOCUMENTO.identificaTipoDocumento("<pedido/>"));
        // An NFe root in the NF-e namespace but with no mod element is expected to give null,
        // unlike the case with mod 65 above.
        assertNull(TIPO_DOCUMENTO.identificaTipoDocumento("<NFe" + NS_NFE + "/>"));
    }
}
