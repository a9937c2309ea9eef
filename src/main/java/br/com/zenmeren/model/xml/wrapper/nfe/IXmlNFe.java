/*
 * Extends the shared document view with NF-e and NFC-e fields. The contract makes getDet and
 * getChavesAcessoNFesReferenciadas return empty collections rather than null, so callers can
 * iterate them directly. Documents and UFs come back as IDocumento and UF values, not raw strings.
 */
package br.com.zenmeren.model.xml.wrapper.nfe;

import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.IXmlInfAdic;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** NFe/infNFe, modelo 55 (NF-e) ou 65 (NFC-e). */
public interface IXmlNFe extends IXmlDFe {

    /** CFOP do primeiro item. */
    String getCfop();

    Date getDataContingencia();

    String getJustificativaContingencia();

    String getEmailDestinatario();

    Integer getFinalidade();

    Integer getIndicadorConsumidorFinal();

    Integer getIndicadorPagamento();

    Integer getIndicadorPresenca();

    Integer getModalidadeFrete();

    IDocumento getDocumentoTransportadorType();

    String getPlacaVeiculo();

    IDocumento getDocumentoDestinatarioType();

    UF getUfDestinatarioType();

    UF getUfTransportadorType();

    UF getUfVeiculoType();

    UF getUfOrgaoAvulsaType();

    String getNomeOrgaoAvulsa();

    IDocumento getDocumentoOrgaoAvulsaType();

    BigDecimal getValorIcms();

    BigDecimal getValorIcmsSubstituicao();

    BigDecimal getValorTributos();

    String getNaturezaOperacao();

    String getRazaoSocialDestinatario();

    String getRazaoSocialTransportador();

    /**
     * The entries are exposed through IXmlInfAdic; XmlInfAdic rebuilds its list on every
     * getObsCont call.
     */
    IXmlInfAdic getInfAdic();

    /** Chaves ide/NFref/refNFe; nunca null. */
    Set<String> getChavesAcessoNFesReferenciadas();

    Integer getTipo();

    /** Itens det; nunca null. */
    List<IXmlDetNFe> getDet();
}
