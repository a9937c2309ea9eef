/*
 * Typed read view of the SEFAZ return for a CT-e event: status, protocol and registration time,
 * the latter both parsed and as original text.
 */
package br.com.zenmeren.model.xml.wrapper.cte;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** retEventoCTe/infEvento. */
public interface IXmlRetEventoCTe {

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
