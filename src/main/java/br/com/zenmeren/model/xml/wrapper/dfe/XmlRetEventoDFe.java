/*
 * Wraps the infEvento group of an event response and falls back to the paired XmlEventoDFe when
 * the response lacks a description or type code. The constructor takes the response element and
 * the event wrapper. The other getters read only response child tags.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlRetEventoCTe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.DocumentoXml;
import br.com.zenmeren.model.xml.wrapper.dfe.support.TipoEventoXml;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlRetEventoMDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlRetEventoNFe;
import br.com.zenmeren.model.xml.wrapper.support.AbstractXmlWrapper;
import br.com.zenmeren.util.UF;

import java.util.Date;

import org.w3c.dom.Element;

/** retEvento, retEventoCTe ou retEventoMDFe; campos opcionais ausentes vem do evento. */
public class XmlRetEventoDFe extends AbstractXmlWrapper implements IXmlRetEventoNFe, IXmlRetEventoCTe, IXmlRetEventoMDFe {

    /**
     * Must be non-null whenever xEvento or tpEvento can be missing, because both fallbacks call
     * it.
     */
    private final XmlEventoDFe evento;

    public XmlRetEventoDFe(Element retEvento, XmlEventoDFe evento) {
        super(filho(retEvento, "infEvento"));
        this.evento = evento;
    }

    @Override
    public Integer getCstat() {
        return inteiro("cStat");
    }

    @Override
    public String getDescricaoEvento() {
        // xEvento wins. Otherwise the event's descEvento or type-table description is used.
        return texto("xEvento") != null ? texto("xEvento") : evento.descricao();
    }

    @Override
    public Date getDataRegistroEvento() {
        return dataHora("dhRegEvento");
    }

    @Override
    public String getDataRegistroEventoString() {
        return texto("dhRegEvento");
    }

    @Override
    public String getProtocolo() {
        return texto("nProt");
    }

    @Override
    public TipoEvento getTipoEventoType() {
        // For example, a response without tpEvento takes the event's code. Its description then
        // follows the same fallback chain through getDescricaoEvento.
        Integer tipo = inteiro("tpEvento") != null ? inteiro("tpEvento") : evento.tipo();
        return tipo == null ? null : new TipoEventoXml(tipo, getDescricaoEvento());
    }

    @Override
    public UF getUfRecepcaoType() {
        return ufIbge("cOrgao");
    }

    /** O retorno do evento nao traz idLote. */
    @Override
    public String getIdLote() {
        return null;
    }

    @Override
    public IDocumento getDocumentoDestinatarioType() {
        // CNPJDest is read first and CPFDest only when that is absent or blank.
        String doc = texto("CNPJDest") != null ? texto("CNPJDest") : texto("CPFDest");
        return doc == null ? null : new DocumentoXml(doc);
    }

    @Override
    public String getId() {
        // getAttribute gives an empty string for a missing Id, which is turned into null.
        String id = raiz.getAttribute("Id");
        return id.isEmpty() ? null : id;
    }
}
