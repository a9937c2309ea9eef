/*
 * Binds the entity-filling base to NFe and IXmlNFe; one instance, made at class load, is shared
 * through getInstance.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlWrapperToEntity;

public class NFeXmlWrapperToEntity extends AbstractXmlWrapperToEntity<NFe, IXmlNFe> {

    private static final NFeXmlWrapperToEntity INSTANCE = new NFeXmlWrapperToEntity();

    public static NFeXmlWrapperToEntity getInstance() {
        return INSTANCE;
    }
}
