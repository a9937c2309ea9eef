/*
 * Reads an NFe element for both NF-e and NFC-e, with infNFe handed to the superclass as the inner
 * element name. Each getter names a path of child elements and converts it with the inherited
 * texto, inteiro, decimal, dataHora, uf or documento helpers, so adding a field usually means one
 * call with the right path. The factory builds it from the NFe element of a proc, of an envi lot
 * or of a bare document.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.IXmlInfAdic;
import br.com.zenmeren.model.xml.wrapper.dfe.support.XmlInfAdic;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/** NFe (leiaute 4.00; le tambem 3.10/2.00 onde os campos coincidem). */
public class XmlNFe extends AbstractXmlDFe implements IXmlNFe {

    public XmlNFe(Element nfe) {
        super(nfe, "infNFe");
    }

    @Override
    public MODELO_ME modelo() {
        // Only an exact match of ide/mod with the NFC-e model code yields NFCE; any other value,
        // including a missing mod, is treated as NF-e.
        return MODELO_ME.NFCE.getCodigoModelo().equals(texto("ide", "mod")) ? MODELO_ME.NFCE : MODELO_ME.NFE;
    }

    @Override
    public Integer getNumero() {
        return inteiro("ide", "nNF");
    }

    @Override
    public BigDecimal getValorTotal() {
        return decimal("total", "ICMSTot", "vNF");
    }

    @Override
    public String getCfop() {
        // A single CFOP read from the det/prod path; getDet gives the CFOP of each item.
        return texto("det", "prod", "CFOP");
    }

    @Override
    public Date getDataContingencia() {
        return dataHora("ide", "dhCont");
    }

    @Override
    public String getJustificativaContingencia() {
        return texto("ide", "xJust");
    }

    @Override
    public String getEmailDestinatario() {
        return texto("dest", "email");
    }

    @Override
    public Integer getFinalidade() {
        return inteiro("ide", "finNFe");
    }

    @Override
    public Integer getIndicadorConsumidorFinal() {
        return inteiro("ide", "indFinal");
    }

    @Override
    public Integer getIndicadorPagamento() {
        // The pag/detPag value wins, and the ide path serves as fallback for documents that carry
        // indPag there instead, such as older layouts.
        Integer indPag = inteiro("pag", "detPag", "indPag");
        return indPag != null ? indPag : inteiro("ide", "indPag");
    }

    @Override
    public Integer getIndicadorPresenca() {
        return inteiro("ide", "indPres");
    }

    @Override
    public Integer getModalidadeFrete() {
        return inteiro("transp", "modFrete");
    }

    @Override
    public IDocumento getDocumentoTransportadorType() {
        return documento("transp", "transporta");
    }

    @Override
    public String getPlacaVeiculo() {
        return texto("transp", "veicTransp", "placa");
    }

    @Override
    public IDocumento getDocumentoDestinatarioType() {
        return documento("dest");
    }

    @Override
    public UF getUfDestinatarioType() {
        return uf("dest", "enderDest", "UF");
    }

    @Override
    public UF getUfTransportadorType() {
        return uf("transp", "transporta", "UF");
    }

    @Override
    public UF getUfVeiculoType() {
        return uf("transp", "veicTransp", "UF");
    }

    @Override
    public UF getUfOrgaoAvulsaType() {
        return uf("avulsa", "UF");
    }

    @Override
    public String getNomeOrgaoAvulsa() {
        return texto("avulsa", "xOrgao");
    }

    @Override
    public IDocumento getDocumentoOrgaoAvulsaType() {
        return documento("avulsa");
    }

    @Override
    public BigDecimal getValorIcms() {
        return decimal("total", "ICMSTot", "vICMS");
    }

    @Override
    public BigDecimal getValorIcmsSubstituicao() {
        return decimal("total", "ICMSTot", "vST");
    }

    @Override
    public BigDecimal getValorTributos() {
        return decimal("total", "ICMSTot", "vTotTrib");
    }

    @Override
    public String getNaturezaOperacao() {
        return texto("ide", "natOp");
    }

    @Override
    public String getRazaoSocialDestinatario() {
        return texto("dest", "xNome");
    }

    @Override
    public String getRazaoSocialTransportador() {
        return texto("transp", "transporta", "xNome");
    }

    @Override
    public IXmlInfAdic getInfAdic() {
        Element infAdic = filho(raiz, "infAdic");
        // Returns null, not an empty wrapper, when the document has no infAdic group.
        return infAdic == null ? null : new XmlInfAdic(infAdic, "obsCont");
    }

    @Override
    public Set<String> getChavesAcessoNFesReferenciadas() {
        // LinkedHashSet keeps document order and drops repeated keys; NFref entries without refNFe
        // are skipped.
        Set<String> chaves = new LinkedHashSet<>();
        for (Element ref : filhos(filho(raiz, "ide"), "NFref")) {
            String chave = texto(ref, "refNFe");
            if (chave != null) {
                chaves.add(chave);
            }
        }
        return chaves;
    }

    @Override
    public Integer getTipo() {
        return inteiro("ide", "tpNF");
    }

    @Override
    public List<IXmlDetNFe> getDet() {
        // One item per det element, each reduced to a product exposing only its CFOP; the CFOP is
        // read eagerly so the lambdas keep a String, not the DOM node. No det elements gives an
        // empty list.
        List<IXmlDetNFe> itens = new ArrayList<>();
        for (Element det : filhos(raiz, "det")) {
            String cfop = texto(det, "prod", "CFOP");
            IXmlProdNFe produto = () -> cfop;
            itens.add(() -> produto);
        }
        return itens;
    }
}
