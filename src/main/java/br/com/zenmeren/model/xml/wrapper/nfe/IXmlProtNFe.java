/*
 * NF-e protocol adding the fiscal message fields; it is implemented by XmlProtNFe.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProtDFe;

public interface IXmlProtNFe extends IXmlProtDFe {

    /** infProt/xMsg */
    String getMensagemFisco();

    /** infProt/cMsg */
    String getCodigoMensagemFisco();
}
