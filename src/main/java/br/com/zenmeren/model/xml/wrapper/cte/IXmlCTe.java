/*
 * Read-only contract for pulling CTe data out of XML. Plain getters return strings, numbers, dates
 * and amounts, while the Type getters return parsed IDocumento or UF objects.
 */
package br.com.zenmeren.model.xml.wrapper.cte;

import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.IXmlInfAdic;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.Date;

/** CTe/infCte (leiautes 3.00 e 4.00). */
public interface IXmlCTe extends IXmlDFe {

    String getCfop();

    Date getDataContingencia();

    String getJustificativaContingencia();

    String getEmailDestinatario();

    IDocumento getDocumentoDestinatarioType();

    Integer getCodigoMunicipioEnvio();

    Integer getCodigoMunicipioFinal();

    Integer getCodigoMunicipioInicio();

    UF getUfDestinatarioType();

    String getNaturezaOperacao();

    String getRazaoSocialDestinatario();

    IDocumento getDocumentoEmitenteType();

    /** compl (ObsCont). */
    IXmlInfAdic getInfAdic();

    /**
     * Tomador getters follow whichever party group the XML names as tomador, so they may repeat
     * the values of the rem, exped, receb or dest getters.
     */
    IDocumento getDocumentoTomadorType();

    String getNomeTomador();

    IDocumento getDocumentoRecebedorType();

    String getNomeRecebedor();

    IDocumento getDocumentoExpedidorType();

    String getNomeExpedidor();

    IDocumento getDocumentoRemetenteType();

    String getNomeRemetente();

    Integer getRecebedorRetira();

    Integer getTipoServico();

    BigDecimal getValorReceber();

    Integer getModal();

    Integer getTipo();
}
