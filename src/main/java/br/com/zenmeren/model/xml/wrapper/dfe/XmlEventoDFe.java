/*
 * Wraps the infEvento group of an NF-e, CT-e or MDF-e event and serves all three model event
 * interfaces from one class. The constructor keeps the outer element's versao attribute and makes
 * infEvento the root. Getters read its child tags. The event type code and description derived
 * here are also used by XmlRetEventoDFe when the response omits them.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.support.TipoEvento;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.dfeholder.util.IChaveAcesso;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlEventoCTe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.TipoEventoXml;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlEventoMDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlEventoNFe;
import br.com.zenmeren.model.xml.wrapper.support.AbstractXmlWrapper;
import br.com.zenmeren.util.UF;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** evento, eventoCTe ou eventoMDFe (mesma estrutura de infEvento nos tres leiautes). */
public class XmlEventoDFe extends AbstractXmlWrapper implements IXmlEventoNFe, IXmlEventoCTe, IXmlEventoMDFe {

    /**
     * Holds an empty string when the attribute is absent, which is what getVersao tests for.
     */
    private final String versao;

    public XmlEventoDFe(Element evento) {
        // A missing infEvento leaves raiz null. The getters then return null, because the path
        // helpers stop at a null parent.
        super(filho(evento, "infEvento"));
        this.versao = evento.getAttribute("versao");
    }

    public String chave() {
        // Tries one key tag per model in this order; the first non-blank one wins, and null means
        // none is present.
        for (String tag : new String[] {"chNFe", "chCTe", "chMDFe"}) {
            if (texto(tag) != null) {
                return texto(tag);
            }
        }
        return null;
    }

    public Integer tipo() {
        return inteiro("tpEvento");
    }

    /** detEvento/descEvento (no CT-e e MDF-e dentro do grupo do evento); senao a descricao do tipo. */
    public String descricao() {
        Element det = filho(raiz, "detEvento");
        // The "*" namespace and the descendant search find descEvento even when it is nested in a
        // model-specific group under detEvento.
        NodeList desc = det == null ? null : det.getElementsByTagNameNS("*", "descEvento");
        if (desc != null && desc.getLength() > 0) {
            return desc.item(0).getTextContent().trim();
        }
        // Without descEvento, the description comes from the type table, which needs both the
        // model, taken from the key, and tpEvento. If either is missing, the result is null.
        MODELO_ME modelo = chave() == null ? null : new ChaveAcesso(chave()).getModelo();
        TIPO_EVENTO_DFE tipo = tipo() == null || modelo == null ? null : TIPO_EVENTO_DFE.fromTipoId(tipo().longValue(), modelo);
        return tipo == null ? null : tipo.getDescricao();
    }

    @Override
    public TipoEvento getTipoEventoType() {
        // A missing tpEvento gives no TipoEvento at all, even when a description exists.
        return tipo() == null ? null : new TipoEventoXml(tipo(), descricao());
    }

    @Override
    public Date getDataEvento() {
        return dataHora("dhEvento");
    }

    @Override
    public String getDataEventoString() {
        return texto("dhEvento");
    }

    @Override
    public IChaveAcesso getChaveAcessoType() {
        return chave() == null ? null : new ChaveAcesso(chave());
    }

    @Override
    public String getVersao() {
        // Prefers the outer versao attribute and reads verEvento only when that attribute is
        // missing or empty.
        return versao.isEmpty() ? texto("verEvento") : versao;
    }

    /** O evento assinado nao traz idLote (so envEvento/retEnvEvento). */
    @Override
    public String getIdLote() {
        return null;
    }

    /** cOrgao: codigo IBGE da UF ou 91 (Ambiente Nacional). */
    @Override
    public UF getUfRecepcaoType() {
        // cOrgao is read as an integer and matched against the UF IBGE codes; a code no constant
        // carries gives null.
        return ufIbge("cOrgao");
    }
}
