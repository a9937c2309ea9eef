/*
 * NF-e event response view implemented by XmlRetEventoDFe. There, getIdLote is null, CNPJDest wins
 * over CPFDest, and description and type fall back to the signed event.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** retEvento/infEvento (NF-e e NFC-e). */
public interface IXmlRetEventoNFe {

    Integer getCstat();

    String getDescricaoEvento();

    Date getDataRegistroEvento();

    String getDataRegistroEventoString();

    String getProtocolo();

    TipoEvento getTipoEventoType();

    UF getUfRecepcaoType();

    String getIdLote();

    IDocumento getDocumentoDestinatarioType();
}
