/*
 * Singleton that converts IXmlCTe wrappers into CTe entities. The class only fixes the two type
 * parameters and exposes the shared instance, so all conversion code is inherited from
 * AbstractXmlWrapperToEntity.
 */
package br.com.zenmeren.model.xml.wrapper.cte;

import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlWrapperToEntity;

public class CTeXmlWrapperToEntity extends AbstractXmlWrapperToEntity<CTe, IXmlCTe> {

    /**
     * Created once when the class loads and shared by every caller.
     */
    private static final CTeXmlWrapperToEntity INSTANCE = new CTeXmlWrapperToEntity();

    public static CTeXmlWrapperToEntity getInstance() {
        return INSTANCE;
    }
}
