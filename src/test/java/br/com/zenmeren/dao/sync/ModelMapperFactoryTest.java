/*
 * Checks that the ModelMapperFactory singleton maps the sample XML. The NF-e from nfeProc.xml goes
 * through the NF-e type mapper, and the event from procEventoNFe.xml goes through the general
 * mapper.
 */
package br.com.zenmeren.dao.sync;

import static org.junit.Assert.assertEquals;

import br.com.zenmeren.model.entidades.nfe.EventoNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.xml.wrapper.XmlWrapperFactory;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;

import org.junit.Test;

public class ModelMapperFactoryTest {

    @Test
    public void iniciaComTodosOsMapeamentosEMapeiaOXml() {
        ModelMapperFactory fabrica = ModelMapperFactory.getInstance();

        NFe nfe = new NFe();
        fabrica.getXmlNfeTypeMapper().map((IXmlNFe) XmlWrapperFactory.getInstance().getXmlProcDFe(
                Amostras.ler("nfeProc.xml")).getXmlDFe(), nfe);
        assertEquals(Integer.valueOf(1234), nfe.getNumero());
        assertEquals("33444555000181", nfe.getDocumentoDestinatario());

        EventoNFe evento = new EventoNFe();
        fabrica.getMapper().map(XmlWrapperFactory.getInstance().getXmlProcEventoDFe(Amostras.ler("procEventoNFe.xml")), evento);
        assertEquals(Long.valueOf(110111L), evento.getTipoEvento());
        assertEquals("135240000000010", evento.getProtocoloAutorizacao());
        assertEquals(Integer.valueOf(135), evento.getCstat());
        // The event date and the registration date each keep their own timezone offset.
        assertEquals("-03:00", evento.getTimezoneDataEvento());
        assertEquals("-03:00", evento.getTimezoneDataRegistroEvento());
    }
}
