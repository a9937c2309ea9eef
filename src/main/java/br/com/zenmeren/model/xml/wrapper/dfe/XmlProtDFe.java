/*
 * Reads protocol fields from an infProt element passed in directly. Each getter maps one child tag
 * through the base helpers and gives null when the tag is missing, blank or unparsable.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

import br.com.zenmeren.model.xml.wrapper.support.AbstractXmlWrapper;

import java.util.Date;

import org.w3c.dom.Element;

/** protCTe/protMDFe; {@code raiz} e o infProt. */
public class XmlProtDFe extends AbstractXmlWrapper implements IXmlProtDFe {

    public XmlProtDFe(Element infProt) {
        super(infProt);
    }

    @Override
    public Integer getCstat() {
        return inteiro("cStat");
    }

    @Override
    public String getXMotivo() {
        return texto("xMotivo");
    }

    @Override
    public String getVersaoAplicativoSefaz() {
        return texto("verAplic");
    }

    @Override
    public Date getDataProcessamento() {
        // dhRecbto is parsed with its offset when one is present; without it, the JVM zone
        // applies.
        return dataHora("dhRecbto");
    }

    @Override
    public String getDigestValue() {
        return texto("digVal");
    }

    @Override
    public String getNumeroProtocolo() {
        return texto("nProt");
    }
}
