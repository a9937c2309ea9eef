/*
 * Reads CTe fields from a DOM element by walking fixed tag paths with the AbstractXmlDFe helpers
 * texto, inteiro, decimal, dataHora, documento and uf. Most getters map one path to one value. The
 * tomador getters first resolve which group holds the tomador, either ide/toma4 or the group
 * chosen by the ide/toma3/toma code, and then read the document and name from that group.
 */
package br.com.zenmeren.model.xml.wrapper.cte;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.IXmlInfAdic;
import br.com.zenmeren.model.xml.wrapper.dfe.support.XmlInfAdic;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

/** CTe (leiautes 3.00 e 4.00). */
public class XmlCTe extends AbstractXmlDFe implements IXmlCTe {

    /** Grupo do tomador pelo codigo ide/toma3/toma (0 rem, 1 exped, 2 receb, 3 dest). */
    private static final String[] GRUPOS_TOMADOR = {"rem", "exped", "receb", "dest"};

    public XmlCTe(Element cte) {
        super(cte, "infCte");
    }

    /**
     * Always CTE, whatever the element holds.
     */
    @Override
    public MODELO_ME modelo() {
        return MODELO_ME.CTE;
    }

    /**
     * ide/toma4 takes precedence when present. Otherwise the toma3 code indexes GRUPOS_TOMADOR,
     * e.g. toma 2 gives {"receb"}. A missing code, or one below 0 or above 3, yields null before
     * indexing, so the array is never read out of bounds.
     */
    private String[] grupoTomador() {
        if (filho(raiz, "ide", "toma4") != null) {
            return new String[] {"ide", "toma4"};
        }
        Integer toma = inteiro("ide", "toma3", "toma");
        return toma == null || toma < 0 || toma > 3 ? null : new String[] {GRUPOS_TOMADOR[toma]};
    }

    @Override
    public Integer getNumero() {
        return inteiro("ide", "nCT");
    }

    @Override
    public BigDecimal getValorTotal() {
        // The total comes from vPrest/vTPrest; getValorReceber reads vRec from the same group.
        return decimal("vPrest", "vTPrest");
    }

    @Override
    public String getCfop() {
        return texto("ide", "CFOP");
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
    public IDocumento getDocumentoDestinatarioType() {
        return documento("dest");
    }

    @Override
    public Integer getCodigoMunicipioEnvio() {
        return inteiro("ide", "cMunEnv");
    }

    @Override
    public Integer getCodigoMunicipioFinal() {
        return inteiro("ide", "cMunFim");
    }

    @Override
    public Integer getCodigoMunicipioInicio() {
        return inteiro("ide", "cMunIni");
    }

    @Override
    public UF getUfDestinatarioType() {
        // UF sits one level deeper, under dest/enderDest, than the other dest fields.
        return uf("dest", "enderDest", "UF");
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
    public IDocumento getDocumentoEmitenteType() {
        return documento("emit");
    }

    @Override
    public IXmlInfAdic getInfAdic() {
        // compl is optional, and null is returned when it is absent; otherwise its ObsCont
        // children are exposed through XmlInfAdic.
        Element compl = filho(raiz, "compl");
        return compl == null ? null : new XmlInfAdic(compl, "ObsCont");
    }

    @Override
    public IDocumento getDocumentoTomadorType() {
        // Null when no tomador group resolves; with code 0 it reads the rem group, the same one
        // getDocumentoRemetenteType returns.
        String[] grupo = grupoTomador();
        return grupo == null ? null : documento(grupo);
    }

    @Override
    public String getNomeTomador() {
        String[] grupo = grupoTomador();
        // Finds the group element with filho and then reads its xNome; for toma4 that is
        // ide/toma4/xNome.
        return grupo == null ? null : texto(filho(raiz, grupo), "xNome");
    }

    @Override
    public IDocumento getDocumentoRecebedorType() {
        // Reads the receb group directly, regardless of who the tomador is.
        return documento("receb");
    }

    @Override
    public String getNomeRecebedor() {
        return texto("receb", "xNome");
    }

    @Override
    public IDocumento getDocumentoExpedidorType() {
        return documento("exped");
    }

    @Override
    public String getNomeExpedidor() {
        return texto("exped", "xNome");
    }

    @Override
    public IDocumento getDocumentoRemetenteType() {
        return documento("rem");
    }

    @Override
    public String getNomeRemetente() {
        return texto("rem", "xNome");
    }

    /** ide/retira: 0 = sim, 1 = nao. */
    @Override
    public Integer getRecebedorRetira() {
        return inteiro("ide", "retira");
    }

    @Override
    public Integer getTipoServico() {
        return inteiro("ide", "tpServ");
    }

    @Override
    public BigDecimal getValorReceber() {
        return decimal("vPrest", "vRec");
    }

    @Override
    public Integer getModal() {
        return inteiro("ide", "modal");
    }

    @Override
    public Integer getTipo() {
        return inteiro("ide", "tpCTe");
    }
}
