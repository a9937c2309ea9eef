package br.com.zenmeren.model.xml.wrapper.mdfe;

import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.util.UF;

import java.util.Date;

/** MDFe/infMDFe (leiaute 3.00). O emit do MDF-e nao tem CRT: getRegimeTributarioEmitente() e sempre null. */
public interface IXmlMDFe extends IXmlDFe {

    Date getDataInicioViagem();

    Integer getModal();

    UF getUfCarregamentoType();

    UF getUfDescarregamentoType();

    Integer getQuantidadeCTe();

    Integer getQuantidadeNFe();

    TIPO_EMISSAO getTipoEmissaoType();

    /** tot/cUnid: 1 = KG, 2 = TON. */
    Integer getUnidadeMedidaCarga();

    /** infModal/rodo; null para os outros modais. */
    IXmlModalRodoMDFe getModalRodo();
}
