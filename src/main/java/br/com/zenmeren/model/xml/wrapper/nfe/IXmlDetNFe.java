/*
 * One NF-e item, exposing only its prod group.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

public interface IXmlDetNFe {

    IXmlProdNFe getProduto();
}
