/*
 * CT-e event proc pairing request and SEFAZ return; the factory hands it out as a proxy.
 */
package br.com.zenmeren.model.xml.wrapper.cte;

import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcEventoDFe;

/** procEventoCTe. */
public interface IXmlProcEventoCTe extends IXmlProcEventoDFe {

    String getVersao();

    IXmlEventoCTe getXmlEvento();

    IXmlRetEventoCTe getXmlRetEvento();
}
