/*
 * MDF-e event view, implemented by XmlEventoDFe together with the NF-e and CT-e variants.
 */
package br.com.zenmeren.model.xml.wrapper.mdfe;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** eventoMDFe/infEvento. */
public interface IXmlEventoMDFe {

    TipoEvento getTipoEventoType();

    Date getDataEvento();

    String getDataEventoString();

    String getVersao();

    UF getUfRecepcaoType();
}
