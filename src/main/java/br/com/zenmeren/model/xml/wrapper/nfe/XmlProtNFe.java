/*
 * Adds the fiscal message code and text to the shared protocol reader, reading cMsg and xMsg from
 * the same infProt root.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.model.xml.wrapper.dfe.XmlProtDFe;

import org.w3c.dom.Element;

public class XmlProtNFe extends XmlProtDFe implements IXmlProtNFe {

    public XmlProtNFe(Element infProt) {
        super(infProt);
    }

    @Override
    public String getMensagemFisco() {
        return texto("xMsg");
    }

    @Override
    public String getCodigoMensagemFisco() {
        return texto("cMsg");
    }
}
