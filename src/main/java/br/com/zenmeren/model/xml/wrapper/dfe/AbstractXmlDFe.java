/*
 * Wraps an NF-e, CT-e or MDF-e root element and reads the fields the three models share from its
 * inf* child group. Subclasses supply the model, number and total. The constructor makes that
 * group raiz and keeps the outer element, because Signature sits outside the group. Getters read
 * fixed ide and emit paths through the base helpers, so a missing, blank or unparsable tag gives
 * null.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.xml.wrapper.support.AbstractXmlWrapper;
import br.com.zenmeren.model.xml.wrapper.support.XmlWrapperException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/** Partes comuns de NFe/infNFe, CTe/infCte e MDFe/infMDFe; {@code raiz} e o grupo inf*. */
public abstract class AbstractXmlDFe extends AbstractXmlWrapper implements IXmlDFe {

    private final Element documento;

    protected AbstractXmlDFe(Element documento, String tagInf) {
        // Java requires super to run first, so raiz is set from filho, which gives null when the
        // group is absent. The check below then rejects that.
        super(filho(documento, tagInf));
        this.documento = documento;
        if (raiz == null) {
            throw new XmlWrapperException(String.format("Elemento %s nao encontrado em %s", tagInf, documento.getLocalName()));
        }
    }

    public Element elemento() {
        return documento;
    }

    /** Chave de acesso (44 digitos) do atributo Id do grupo inf*. */
    public String chave() {
        // Strips every non-digit, so an Id of "NFe" followed by digits yields just the digits. A
        // missing Id attribute gives an empty string.
        return raiz.getAttribute("Id").replaceAll("\\D", "");
    }

    public String versaoLeiaute() {
        return raiz.getAttribute("versao");
    }

    public String tipoAmbiente() {
        return texto("ide", "tpAmb");
    }

    public abstract MODELO_ME modelo();

    /** CNPJ/CPF dos grupos autXML. */
    public List<String> autorizados() {
        List<String> result = new ArrayList<>();
        for (Element aut : filhos(raiz, "autXML")) {
            // CNPJ wins over CPF, and a group with neither is skipped.
            String doc = texto(aut, "CNPJ") != null ? texto(aut, "CNPJ") : texto(aut, "CPF");
            if (doc != null) {
                result.add(doc);
            }
        }
        return result;
    }

    @Override
    public Integer getSerie() {
        return inteiro("ide", "serie");
    }

    @Override
    public String getDigestValueSignature() {
        return texto(documento, "Signature", "SignedInfo", "Reference", "DigestValue");
    }

    @Override
    public Date getDataEmissaoIgnorandoTimezone() {
        String dhEmi = texto("ide", "dhEmi");
        // dEmi is read only when dhEmi is absent. Passing true drops any offset, so a time written
        // as 10:00 comes back as 10:00 in the JVM zone.
        return paraData(dhEmi != null ? dhEmi : texto("ide", "dEmi"), true);
    }

    @Override
    public String getRazaoSocialEmitente() {
        return texto("emit", "xNome");
    }

    @Override
    public String getNomeFantasiaEmitente() {
        return texto("emit", "xFant");
    }

    @Override
    public String getInscricaoEstadualEmitente() {
        return texto("emit", "IE");
    }

    @Override
    public Integer getRegimeTributarioEmitente() {
        return inteiro("emit", "CRT");
    }

    @Override
    public String getVersaoAplicativoEmitente() {
        return texto("ide", "verProc");
    }

    @Override
    public Integer getCodigoMunicipioEmitente() {
        return inteiro("emit", "enderEmit", "cMun");
    }
}
