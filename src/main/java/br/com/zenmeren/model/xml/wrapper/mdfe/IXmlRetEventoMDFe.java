/*
 * MDF-e event response fields, implemented by XmlRetEventoDFe. There, description and type fall
 * back to the signed event, and a blank Id becomes null.
 */
package br.com.zenmeren.model.xml.wrapper.mdfe;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** retEventoMDFe/infEvento. */
public interface IXmlRetEventoMDFe {

    Integer getCstat();

    String getDescricaoEvento();

    Date getDataRegistroEvento();

    String getDataRegistroEventoString();

    String getProtocolo();

    TipoEvento getTipoEventoType();

    UF getUfRecepcaoType();

    /** Atributo Id do infEvento. */
    String getId();
}
