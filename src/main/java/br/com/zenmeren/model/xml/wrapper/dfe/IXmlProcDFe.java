package br.com.zenmeren.model.xml.wrapper.dfe;

public interface IXmlProcDFe {

    /** protNFe/protCTe/protMDFe; null quando o proc nao traz o protocolo. */
    IXmlProtDFe getXmlProtDFe();

    /** NFe/CTe/MDFe; null quando o proc nao traz o documento. */
    IXmlDFe getXmlDFe();

    String getXmlText();
}
