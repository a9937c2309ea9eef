/*
 * Typed read view of a CT-e event request; its date is offered both parsed and as the original
 * text.
 */
package br.com.zenmeren.model.xml.wrapper.cte;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** eventoCTe/infEvento. */
public interface IXmlEventoCTe {

    TipoEvento getTipoEventoType();

    Date getDataEvento();

    String getDataEventoString();

    String getVersao();

    UF getUfRecepcaoType();
}
