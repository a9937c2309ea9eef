/*
 * Binds the entity-filling base to NFCe and IXmlNFe; one instance, made at class load, is shared
 * through getInstance.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlWrapperToEntity;

public class NFCeXmlWrapperToEntity extends AbstractXmlWrapperToEntity<NFCe, IXmlNFe> {

    private static final NFCeXmlWrapperToEntity INSTANCE = new NFCeXmlWrapperToEntity();

    public static NFCeXmlWrapperToEntity getInstance() {
        return INSTANCE;
    }
}
