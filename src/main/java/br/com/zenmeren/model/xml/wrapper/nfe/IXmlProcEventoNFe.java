/*
 * Event proc for NF-e and NFC-e; XmlProcEventoDFe implements it and the factory serves it through
 * a proxy.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcEventoDFe;

/** procEventoNFe (NF-e e NFC-e). */
public interface IXmlProcEventoNFe extends IXmlProcEventoDFe {

    String getVersao();

    IXmlEventoNFe getXmlEvento();

    IXmlRetEventoNFe getXmlRetEvento();
}
