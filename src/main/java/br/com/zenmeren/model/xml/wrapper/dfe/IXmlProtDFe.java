/*
 * Protocol fields implemented by XmlProtDFe and, through IXmlProtNFe, by XmlProtNFe.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

import java.util.Date;

/** infProt do protocolo de autorizacao. */
public interface IXmlProtDFe {

    Integer getCstat();

    String getXMotivo();

    String getVersaoAplicativoSefaz();

    Date getDataProcessamento();

    String getDigestValue();

    String getNumeroProtocolo();
}
