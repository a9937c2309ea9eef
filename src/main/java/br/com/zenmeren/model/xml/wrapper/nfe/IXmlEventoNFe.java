/*
 * NF-e and NFC-e event view implemented by XmlEventoDFe, whose getIdLote gives null regardless of
 * content.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.dfeholder.util.IChaveAcesso;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** evento/infEvento (NF-e e NFC-e). */
public interface IXmlEventoNFe {

    TipoEvento getTipoEventoType();

    Date getDataEvento();

    String getDataEventoString();

    IChaveAcesso getChaveAcessoType();

    String getVersao();

    String getIdLote();

    UF getUfRecepcaoType();
}
