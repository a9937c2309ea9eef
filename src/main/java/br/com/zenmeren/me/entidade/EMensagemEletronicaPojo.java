/*
 * Holds the columns shared by every emitted document and leaves the model and the current lot-ME
 * to the child entities. Most getters return raw stored values. A few derive typed values on each
 * call: the access key is parsed from its string, the environment comes from its code, and the
 * emission type and unique key are built from those two. The current XML is gated by a transient
 * flag, so it stays hidden until ligarAoXml(true) is called on that instance.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.model.support.ChaveUnicaUtil;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Documento emitido antigo (eng_mensagem_eletronica). A parte de cada modelo fica na tabela filha (nf_nfe, ct_cte,
 * md_mdfe) com a mesma chave id_mensagem_eletronica: o lote-ME vigente e, na NF-e, o codigo do modelo.
 */
@Entity
@Table(name = "eng_mensagem_eletronica")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class EMensagemEletronicaPojo {

    /**
     * With IDENTITY the database assigns the id on insert, so a new instance has a null id until
     * its row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_mensagem_eletronica")
    private Long id;

    /**
     * Kept as text; getChaveAcesso() builds a new ChaveAcesso from it on every call instead of
     * caching one.
     */
    @Column(name = "chave_acesso")
    private String chaveAcessoString;

    /**
     * Raw environment code; getAmbiente() converts it to TIPO_AMBIENTE on each read.
     */
    @Column(name = "tipo_ambiente")
    private Integer codigoAmbiente;

    @Column(name = "cnpj_emit")
    private String cnpjEmit;

    private Integer numeroDocFiscal;

    private Integer serie;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataEmissao;

    /**
     * The emission time zone is kept apart from dataEmissao because a Date carries no zone of its
     * own.
     */
    private String timezoneDataHoraEmissao;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraEntradaContingencia;

    @Column(columnDefinition = "text")
    private String justificativa;

    private String versao;

    private String idOrigem;

    private String nomeArquivoEntrada;

    private Integer tamanho;

    @Column(columnDefinition = "text")
    private String xmlVigente;

    @Transient
    private boolean ligadoAoXml;

    @Column(columnDefinition = "text")
    private String xmlConteudoCustomizado;

    private String tipoConteudoCustomizado;

    @Column(columnDefinition = "text")
    private String emailDest;

    private String cfop;

    private String digestValue;

    private String inscricaoEstadualEmit;

    private String razaoSocialEmit;

    private String cnpjDest;

    private String razaoSocialDest;

    private String naturezaOperacao;

    private Integer finalidade;

    private Integer tipoOperacao;

    private BigDecimal valorTotal;

    private BigDecimal valorIcms;

    private BigDecimal valorIcmsSt;

    /**
     * EnumType.STRING stores the constant name, so renaming a UF constant stops it matching
     * existing rows.
     */
    @Enumerated(EnumType.STRING)
    private UF ufDestinatario;

    @Enumerated(EnumType.STRING)
    private UF ufReceptora;

    /**
     * Stored as plain integers and exposed unchanged through the *Int getters.
     */
    private Integer noovStatus;

    private Integer statusEcanhoto;

    private String obsContCarga;

    private String obsContRota;

    private String obsContCrossDocking;

    private String obsContEmbarque;

    private String numeroPedido;

    @Column(columnDefinition = "text")
    private String informacaoPedido;

    @Column(columnDefinition = "text")
    private String qrCode;

    private String cnpjExped;

    private String razaoSocialExped;

    private String cnpjRem;

    private String razaoSocialRem;

    private String cnpjReceb;

    private String razaoSocialReceb;

    private Integer modal;

    /**
     * The CT-e and MDF-e children return a fixed model, while the NF-e child resolves it per row
     * from its code or key.
     */
    public abstract MODELO_ME getModelo();

    /**
     * Returned as the base lot-link type; the children hold the concrete link through a lazy
     * many-to-one.
     */
    public abstract ELoteMensagemEletronicaPojo getLoteMeVigente();

    /** Liga (true) ou solta (false) o XML vigente: fora da ligacao getXmlVigente() devolve null. */
    public void ligarAoXml(boolean ligar) {
        this.ligadoAoXml = ligar;
    }

    /**
     * The stored XML is returned only while the instance is linked; otherwise the result is null
     * even when the column has content.
     */
    public String getXmlVigente() {
        return ligadoAoXml ? xmlVigente : null;
    }

    public String getChaveAcessoString() {
        return chaveAcessoString;
    }

    /**
     * Null when the stored key is null, empty or blank; otherwise a fresh ChaveAcesso is built on
     * each call.
     */
    public ChaveAcesso getChaveAcesso() {
        return ModeloEntidadeAntigaUtils.getChaveAcesso(chaveAcessoString);
    }

    /**
     * Combines the parsed key with the environment; the key argument is null whenever the stored
     * key is blank.
     */
    public String getChaveUnica() {
        return ChaveUnicaUtil.getChaveUnica(getChaveAcesso(), getAmbiente());
    }

    public Integer getCodigoAmbiente() {
        return codigoAmbiente;
    }

    public TIPO_AMBIENTE getAmbiente() {
        return TIPO_AMBIENTE.fromCodigo(codigoAmbiente);
    }

    /**
     * No column backs this value: it is read out of the access key, so it is null whenever the
     * stored key is blank.
     */
    public TIPO_EMISSAO getTipoEmissao() {
        ChaveAcesso chave = getChaveAcesso();
        return chave != null ? chave.getTipoEmissao() : null;
    }

    public String getCnpjEmitString() {
        return cnpjEmit;
    }

    public Integer getNumrDocumentoFiscal() {
        return numeroDocFiscal;
    }

    public Integer getSerie() {
        return serie;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public String getTimezoneDataHoraEmissao() {
        return timezoneDataHoraEmissao;
    }

    public Date getDataHoraEntradaContingencia() {
        return dataHoraEntradaContingencia;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public String getVersao() {
        return versao;
    }

    public String getIdOrigem() {
        return idOrigem;
    }

    public String getNomeArquivoEntrada() {
        return nomeArquivoEntrada;
    }

    public Integer getTamanho() {
        return tamanho;
    }

    public String getXmlConteudoCustomizado() {
        return xmlConteudoCustomizado;
    }

    public String getTipoConteudoCustomizado() {
        return tipoConteudoCustomizado;
    }

    public String getEmailDest() {
        return emailDest;
    }

    public String getCFOP() {
        return cfop;
    }

    public String getDigestValue() {
        return digestValue;
    }

    public String getInscricaoEstadualEmit() {
        return inscricaoEstadualEmit;
    }

    public String getRazaoSocialEmit() {
        return razaoSocialEmit;
    }

    public String getCnpjDestString() {
        return cnpjDest;
    }

    public String getRazaoSocialDest() {
        return razaoSocialDest;
    }

    public String getNaturezaOperacao() {
        return naturezaOperacao;
    }

    public Integer getFinalidade() {
        return finalidade;
    }

    public Integer getTipoOperacao() {
        return tipoOperacao;
    }

    /**
     * Monetary values are returned as stored, with no rounding or scale applied here.
     */
    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public BigDecimal getValorICMS() {
        return valorIcms;
    }

    public BigDecimal getValorIcmsST() {
        return valorIcmsSt;
    }

    public UF getUfDestinatario() {
        return ufDestinatario;
    }

    public UF getUfReceptora() {
        return ufReceptora;
    }

    public Integer getNoovStatusInt() {
        return noovStatus;
    }

    public Integer getECanhotoStatusInt() {
        return statusEcanhoto;
    }

    public String getObsContCarga() {
        return obsContCarga;
    }

    public String getObsContRota() {
        return obsContRota;
    }

    public String getObsContCrossDocking() {
        return obsContCrossDocking;
    }

    public String getObsContEmbarque() {
        return obsContEmbarque;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public String getInformacaoPedido() {
        return informacaoPedido;
    }

    public String getQRCode() {
        return qrCode;
    }

    public String getCnpjExpedString() {
        return cnpjExped;
    }

    public String getRazaoSocialExped() {
        return razaoSocialExped;
    }

    public String getCnpjRemString() {
        return cnpjRem;
    }

    public String getRazaoSocialRem() {
        return razaoSocialRem;
    }

    public String getCnpjRecebString() {
        return cnpjReceb;
    }

    public String getRazaoSocialReceb() {
        return razaoSocialReceb;
    }

    /**
     * Raw modal code, returned as stored without mapping to an enum.
     */
    public Integer getModalInt() {
        return modal;
    }
}
