/*
 * Product group of an NF-e item, exposing only its CFOP.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

public interface IXmlProdNFe {

    String getCFOP();
}
