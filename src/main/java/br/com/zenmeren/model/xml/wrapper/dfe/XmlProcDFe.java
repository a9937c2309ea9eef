/*
 * Immutable holder pairing a document, its protocol and the raw XML text. It stores whatever the
 * constructor receives, so any getter may return null.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

public class XmlProcDFe implements IXmlProcDFe {

    private final IXmlDFe dfe;
    private final IXmlProtDFe prot;
    private final String texto;

    public XmlProcDFe(IXmlDFe dfe, IXmlProtDFe prot, String texto) {
        this.dfe = dfe;
        this.prot = prot;
        this.texto = texto;
    }

    @Override
    public IXmlProtDFe getXmlProtDFe() {
        return prot;
    }

    @Override
    public IXmlDFe getXmlDFe() {
        return dfe;
    }

    @Override
    public String getXmlText() {
        return texto;
    }
}
