/*
 * Runs sample documents read by Amostras.ler through the XmlWrapperFactory singleton and checks
 * the values its wrapper interfaces expose. The samples cover NF-e, NFC-e, CT-e and MDF-e, as
 * standalone documents, proc envelopes and event procs. One test builds a proc from a bare NF-e
 * plus protocol fields and checks the generated XML and protocol. The last test checks that wrong
 * input raises XmlWrapperException, and that a proc stripped of its protocol still parses.
 */
package br.com.zenmeren.model.xml.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.zenmeren.dao.sync.Amostras;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlCTe;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlProcEventoCTe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlMDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlProcEventoMDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlDetNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProcEventoNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProtNFe;
import br.com.zenmeren.model.xml.wrapper.support.XmlWrapperException;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class XmlWrapperFactoryTest {

    /**
     * One shared singleton instance; the tests need no setup of their own.
     */
    private final XmlWrapperFactory fabrica = XmlWrapperFactory.getInstance();

    /**
     * Parses ISO-8601 text with an offset into an instant, so expected times compare exactly. For
     * example, 10:21 at -03:00 is 13:21 UTC.
     */
    private static Date data(String dataHora) {
        return Date.from(OffsetDateTime.parse(dataHora).toInstant());
    }

    @Test
    public void procNFeComItensReferenciasEProtocolo() {
        IXmlProcDFe proc = fabrica.getXmlProcDFe(Amostras.ler("nfeProc.xml"));
        IXmlNFe nfe = (IXmlNFe) proc.getXmlDFe();

        assertEquals(Integer.valueOf(1), nfe.getSerie());
        assertEquals(Integer.valueOf(1234), nfe.getNumero());
        assertEquals("33444555000181", nfe.getDocumentoDestinatarioType().getNoMask());
        // The TreeSet sorts and drops duplicates, so the string comparison does not depend on item
        // order. Two distinct CFOPs are expected.
        Set<String> cfops = new TreeSet<>();
        for (IXmlDetNFe det : nfe.getDet()) {
            cfops.add(det.getProduto().getCFOP());
        }
        assertEquals("[5102, 6108]", cfops.toString());
        assertEquals(Collections.singleton("35240433444555000181550020000009871556677889"), nfe.getChavesAcessoNFesReferenciadas());
        assertEquals("135240000000001", proc.getXmlProtDFe().getNumeroProtocolo());
        assertEquals(Integer.valueOf(100), proc.getXmlProtDFe().getCstat());
        assertEquals(data("2024-05-10T10:21:00-03:00"), proc.getXmlProtDFe().getDataProcessamento());
        // The fiscal message is only reachable through the NF-e protocol interface, hence the
        // cast.
        assertEquals("MENSAGEM DO FISCO", ((IXmlProtNFe) proc.getXmlProtDFe()).getMensagemFisco());
    }

    @Test
    public void nfceEnviCTeEMDFe() {
        // Round trip: the text produced by the parsed NFC-e proc must still be identified as
        // PROC_NFCE.
        assertEquals(TIPO_DOCUMENTO.PROC_NFCE, TIPO_DOCUMENTO.identificaTipoDocumento(fabrica.getXmlProcDFe(Amostras.ler("nfceProc.xml")).getXmlText()));
        assertEquals(Integer.valueOf(1236), fabrica.getXmlEnviDFe(Amostras.ler("enviNFe.xml")).getDFe().getNumero());

        IXmlCTe cte = (IXmlCTe) fabrica.getXmlDFe(Amostras.ler("CTe.xml"));
        assertEquals(Integer.valueOf(778), cte.getNumero());
        assertEquals("33444555000181", cte.getDocumentoTomadorType().getNoMask());
        IXmlProcDFe cteProc = fabrica.getXmlProcDFe(Amostras.ler("cteProc.xml"));
        // The tomador in the cteProc sample differs from the one in the standalone CTe sample.
        assertEquals("11222333000181", ((IXmlCTe) cteProc.getXmlDFe()).getDocumentoTomadorType().getNoMask());
        assertEquals("135240000000003", cteProc.getXmlProtDFe().getNumeroProtocolo());

        IXmlProcDFe mdfeProc = fabrica.getXmlProcDFe(Amostras.ler("mdfeProc.xml"));
        IXmlMDFe mdfe = (IXmlMDFe) mdfeProc.getXmlDFe();
        assertEquals("XYZ9A87", mdfe.getModalRodo().getPlaca());
        assertEquals("935240000000004", mdfeProc.getXmlProtDFe().getNumeroProtocolo());
    }

    @Test
    public void procMontadoDoDocumentoSemProtocolo() {
        IXmlDFe nfe = fabrica.getXmlDFe(Amostras.ler("NFe.xml"));
        Date recebimento = data("2024-05-10T10:30:00-03:00");

        // Builds a proc envelope around an NF-e that has no protocol, using the protocol number,
        // status 100, fiscal message and receipt time given here.
        IXmlProcDFe proc = fabrica.getXmlProcDFe(nfe, "SP_NFE_PL009_V4", recebimento, "-03:00", "135240000000099", 100, "MSG FISCO", "321");

        assertEquals(TIPO_DOCUMENTO.PROC_NFE, TIPO_DOCUMENTO.identificaTipoDocumento(proc.getXmlText()));
        assertEquals("135240000000099", proc.getXmlProtDFe().getNumeroProtocolo());
        assertEquals(recebimento, proc.getXmlProtDFe().getDataProcessamento());
        // The generated protocol carries the digest taken from the NF-e's own signature.
        assertEquals(nfe.getDigestValueSignature(), proc.getXmlProtDFe().getDigestValue());
        assertEquals(2, ((IXmlNFe) proc.getXmlDFe()).getDet().size());
        // The generated XML must contain a chNFe element holding the sample's access key.
        assertTrue(proc.getXmlText().contains("<chNFe>35240511222333000181550010000012351102030410</chNFe>"));
    }

    @Test
    public void procsDeEvento() {
        IXmlProcEventoNFe nfe = (IXmlProcEventoNFe) fabrica.getXmlProcEventoDFe(Amostras.ler("procEventoNFe.xml"));
        // The event type is exposed as a numeric Long id.
        assertEquals(Long.valueOf(110111L), nfe.getXmlEvento().getTipoEventoType().getTipoId());
        assertEquals("35240511222333000181550010000012341102030405", nfe.getXmlEvento().getChaveAcessoType().getNoMask());
        assertEquals("135240000000010", nfe.getXmlRetEvento().getProtocolo());
        assertEquals(data("2024-05-10T11:00:05-03:00"), nfe.getXmlRetEvento().getDataRegistroEvento());

        IXmlProcEventoCTe cte = (IXmlProcEventoCTe) fabrica.getXmlProcEventoDFe(Amostras.ler("procEventoCTe.xml"));
        assertEquals("ID135240000000011", cte.getXmlRetEvento().getId());
        IXmlProcEventoMDFe mdfe = (IXmlProcEventoMDFe) fabrica.getXmlProcEventoDFe(Amostras.ler("procEventoMDFe.xml"));
        assertEquals(Long.valueOf(110112L), mdfe.getXmlRetEvento().getTipoEventoType().getTipoId());
    }

    @Test
    public void textoQueNaoEODocumentoEsperado() {
        // Three inputs must each throw: text that is not XML, an NFe root in a foreign namespace,
        // and a valid bare NF-e that is not a proc.
        String[] invalidos = {"isto nao e xml", "<NFe xmlns=\"urn:outro\"/>", Amostras.ler("NFe.xml")};
        for (String xml : invalidos) {
            try {
                fabrica.getXmlProcDFe(xml);
                fail("aceitou " + xml.substring(0, 20));
            } catch (XmlWrapperException e) {
                // esperado
            }
        }
        // (?s) lets the greedy pattern cut the whole protNFe block across lines. The remaining
        // proc must still parse, with getXmlProtDFe returning null.
        assertNull(fabrica.getXmlProcDFe(Amostras.ler("nfeProc.xml").replaceAll("(?s)<protNFe.*</protNFe>", "")).getXmlProtDFe());
    }
}
