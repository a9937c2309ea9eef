/*
 * One observation entry: the xCampo attribute and the xTexto text.
 */
package br.com.zenmeren.model.xml.wrapper.dfe.support;

public interface IXmlObsCont {

    String getXCampo();

    String getXTexto();
}
