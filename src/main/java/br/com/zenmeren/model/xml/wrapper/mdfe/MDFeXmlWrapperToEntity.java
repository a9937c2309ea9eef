/*
 * Binds the entity-filling base to MDFe and IXmlMDFe; one instance, made at class load, is shared
 * through getInstance.
 */
package br.com.zenmeren.model.xml.wrapper.mdfe;

import br.com.zenmeren.model.entidades.mdfe.MDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlWrapperToEntity;

public class MDFeXmlWrapperToEntity extends AbstractXmlWrapperToEntity<MDFe, IXmlMDFe> {

    private static final MDFeXmlWrapperToEntity INSTANCE = new MDFeXmlWrapperToEntity();

    public static MDFeXmlWrapperToEntity getInstance() {
        return INSTANCE;
    }
}
