/*
 * Single-method road-modal view, which XmlMDFe supplies as a lambda.
 */
package br.com.zenmeren.model.xml.wrapper.mdfe;

public interface IXmlModalRodoMDFe {

    /** veicTracao/placa */
    String getPlaca();
}
