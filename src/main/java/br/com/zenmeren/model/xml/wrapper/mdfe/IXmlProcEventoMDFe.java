/*
 * MDF-e event paired with its response; XmlProcEventoDFe implements it with narrower return types.
 */
package br.com.zenmeren.model.xml.wrapper.mdfe;

import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcEventoDFe;

/** procEventoMDFe. */
public interface IXmlProcEventoMDFe extends IXmlProcEventoDFe {

    String getVersao();

    IXmlEventoMDFe getXmlEvento();

    IXmlRetEventoMDFe getXmlRetEvento();
}
