/*
 * Reads MDF-e fields from the infMDFe group by fixed ide, tot and infModal paths, on top of the
 * common fields of AbstractXmlDFe. The constructor throws when infMDFe is missing. Each getter
 * converts one tag and gives null when it is absent, blank or unparsable.
 */
package br.com.zenmeren.model.xml.wrapper.mdfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlDFe;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

/** MDFe (leiaute 3.00). */
public class XmlMDFe extends AbstractXmlDFe implements IXmlMDFe {

    public XmlMDFe(Element mdfe) {
        super(mdfe, "infMDFe");
    }

    @Override
    public MODELO_ME modelo() {
        return MODELO_ME.MDFE;
    }

    @Override
    public Integer getNumero() {
        return inteiro("ide", "nMDF");
    }

    @Override
    public BigDecimal getValorTotal() {
        // The total is the cargo value vCarga.
        return decimal("tot", "vCarga");
    }

    @Override
    public Date getDataInicioViagem() {
        return dataHora("ide", "dhIniViagem");
    }

    @Override
    public Integer getModal() {
        return inteiro("ide", "modal");
    }

    @Override
    public UF getUfCarregamentoType() {
        // Matches the sigla against the UF constant names, ignoring case; an unmatched sigla gives
        // null.
        return uf("ide", "UFIni");
    }

    @Override
    public UF getUfDescarregamentoType() {
        return uf("ide", "UFFim");
    }

    @Override
    public Integer getQuantidadeCTe() {
        return inteiro("tot", "qCTe");
    }

    @Override
    public Integer getQuantidadeNFe() {
        return inteiro("tot", "qNFe");
    }

    @Override
    public TIPO_EMISSAO getTipoEmissaoType() {
        return TIPO_EMISSAO.fromCodigo(inteiro("ide", "tpEmis"));
    }

    @Override
    public Integer getUnidadeMedidaCarga() {
        return inteiro("tot", "cUnid");
    }

    @Override
    public IXmlModalRodoMDFe getModalRodo() {
        // The plate is read before the check. With rodo present but no placa, the returned view
        // yields null.
        String placa = texto("infModal", "rodo", "veicTracao", "placa");
        // No rodo group means null, whatever the modal code says.
        return filho(raiz, "infModal", "rodo") == null ? null : () -> placa;
    }
}
