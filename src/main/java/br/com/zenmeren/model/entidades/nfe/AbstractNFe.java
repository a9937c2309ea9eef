/*
 * Holds the columns NFe and NFCe share. As a mapped superclass it has no table of its own, and
 * each entity subclass repeats these columns in its own table. Besides plain recipient, transport,
 * tax-total and indicator fields, it embeds three value groups, each with column overrides that
 * prefix their property names. Two of them, registroEntrada and manifestoVigente, are created
 * lazily in their getters so callers can write to them without a null check.
 * confirmacaoRecebimento is returned exactly as stored. getModeloType and the custom-content
 * accessors that NFe and NFCe override come from DFe or its supertypes, not from this class.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.ConfirmacaoRecebimentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.EntradaDFe;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@MappedSuperclass
public abstract class AbstractNFe extends DFe {

    /**
     * Each unannotated field becomes a column under JPA defaults in every subclass table; cfop is
     * kept as text rather than a number.
     */
    private String cfop;
    /**
     * TIMESTAMP keeps both the date and the time of the contingency entry.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataContingencia;
    /**
     * Recipient data of the document itself; EventoNFe and EventoNFCe keep their own separate
     * copies under the same names.
     */
    private String documentoDestinatario;
    private String emailDestinatario;
    private String justificativaContingencia;
    private String naturezaOperacao;
    private String razaoSocialDestinatario;
    /**
     * Integer codes allow null as no value; nothing here limits their range or converts them to
     * enums.
     */
    private Integer tipo;
    private Integer ufDestinatario;

    /**
     * Each EntradaDFe property gets a registro_entrada_ prefix. Without these overrides, its data,
     * usuario and nomeUsuario columns would collide with the same-named columns of the other two
     * embedded groups in one table.
     */
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "data", column = @Column(name = "registro_entrada_data")),
        @AttributeOverride(name = "usuario", column = @Column(name = "registro_entrada_usuario")),
        @AttributeOverride(name = "nomeUsuario", column = @Column(name = "registro_entrada_nome_usuario")),
        @AttributeOverride(name = "status", column = @Column(name = "registro_entrada_status")) })
    private EntradaDFe registroEntrada;

    /**
     * Only three columns are renamed here. No status override is given, while the other two groups
     * each map one.
     */
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "data", column = @Column(name = "confirmacao_recebimento_data")),
        @AttributeOverride(name = "usuario", column = @Column(name = "confirmacao_recebimento_usuario")),
        @AttributeOverride(name = "nomeUsuario", column = @Column(name = "confirmacao_recebimento_nome_usuario")) })
    private ConfirmacaoRecebimentoDFe confirmacaoRecebimento;

    /**
     * Columns for ManifestoVigenteNFe, whose numeric status callers can read as an enum through
     * getManifestoVigente().getStatusType().
     */
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "data", column = @Column(name = "manifesto_vigente_data")),
        @AttributeOverride(name = "status", column = @Column(name = "manifesto_vigente_status")),
        @AttributeOverride(name = "usuario", column = @Column(name = "manifesto_vigente_usuario")),
        @AttributeOverride(name = "nomeUsuario", column = @Column(name = "manifesto_vigente_nome_usuario")) })
    private ManifestoVigenteNFe manifestoVigente;

    private String mensagemFisco;
    private String codigoMensagemFisco;
    private String documentoOrgaoAvulsa;
    private String documentoTransportador;
    private String nomeOrgaoAvulsa;
    private String placaVeiculo;
    private String razaoSocialTransportador;
    private String numeroPedido;
    /**
     * Indicator and UF fields are raw numeric codes; a null means the value was never set.
     */
    private Integer finalidade;
    private Integer indicadorConsumidorFinal;
    private Integer indicadorPagamento;
    private Integer indicadorPresenca;
    private Integer modalidadeFrete;
    /**
     * Like the other status-like codes, stored without any enum mapping.
     */
    private Integer statusDiagnosticoTributario;
    private Integer ufOrgaoAvulsa;
    private Integer ufTransportador;
    private Integer ufVeiculo;
    /**
     * BigDecimal keeps the totals exact; no scale or precision is declared, so the column type
     * follows provider defaults.
     */
    private BigDecimal valorIcms;
    private BigDecimal valorIcmsSubstituicao;
    private BigDecimal valorTributos;

    public String getCfop() {
        return cfop;
    }

    public void setCfop(String cfop) {
        this.cfop = cfop;
    }

    /**
     * Returns the stored Date instance itself, so a caller that mutates it changes the entity.
     */
    public Date getDataContingencia() {
        return dataContingencia;
    }

    public void setDataContingencia(Date dataContingencia) {
        this.dataContingencia = dataContingencia;
    }

    public String getDocumentoDestinatario() {
        return documentoDestinatario;
    }

    public void setDocumentoDestinatario(String documentoDestinatario) {
        this.documentoDestinatario = documentoDestinatario;
    }

    public String getEmailDestinatario() {
        return emailDestinatario;
    }

    public void setEmailDestinatario(String emailDestinatario) {
        this.emailDestinatario = emailDestinatario;
    }

    public String getJustificativaContingencia() {
        return justificativaContingencia;
    }

    public void setJustificativaContingencia(String justificativaContingencia) {
        this.justificativaContingencia = justificativaContingencia;
    }

    public String getNaturezaOperacao() {
        return naturezaOperacao;
    }

    public void setNaturezaOperacao(String naturezaOperacao) {
        this.naturezaOperacao = naturezaOperacao;
    }

    public String getRazaoSocialDestinatario() {
        return razaoSocialDestinatario;
    }

    public void setRazaoSocialDestinatario(String razaoSocialDestinatario) {
        this.razaoSocialDestinatario = razaoSocialDestinatario;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public Integer getUfDestinatario() {
        return ufDestinatario;
    }

    public void setUfDestinatario(Integer ufDestinatario) {
        this.ufDestinatario = ufDestinatario;
    }

    /** Nunca nulo: o Hibernate devolve null para um embutido todo nulo. */
    public EntradaDFe getRegistroEntrada() {
        // The first read of an unset group assigns a new empty EntradaDFe, so calling the getter
        // changes the entity. Saved with all fields null, it still writes null columns and reloads
        // as null.
        if (registroEntrada == null) {
            registroEntrada = new EntradaDFe();
        }
        return registroEntrada;
    }

    /**
     * Null is accepted, and the next getRegistroEntrada call replaces it with a fresh instance;
     * references obtained earlier are not updated.
     */
    public void setRegistroEntrada(EntradaDFe registroEntrada) {
        this.registroEntrada = registroEntrada;
    }

    /**
     * Unlike the entry and manifest getters, this one returns the field as stored. It is null
     * whenever an all-null group was loaded, so callers must check.
     */
    public ConfirmacaoRecebimentoDFe getConfirmacaoRecebimento() {
        return confirmacaoRecebimento;
    }

    public void setConfirmacaoRecebimento(ConfirmacaoRecebimentoDFe confirmacaoRecebimento) {
        this.confirmacaoRecebimento = confirmacaoRecebimento;
    }

    /** Nunca nulo, como {@link #getRegistroEntrada()}. */
    public ManifestoVigenteNFe getManifestoVigente() {
        // Lazy creation lets callers chain getManifestoVigente().setStatusType(...) on a freshly
        // loaded entity without a null check.
        if (manifestoVigente == null) {
            manifestoVigente = new ManifestoVigenteNFe();
        }
        return manifestoVigente;
    }

    /**
     * Null is allowed and is replaced on the next getManifestoVigente call.
     */
    public void setManifestoVigente(ManifestoVigenteNFe manifestoVigente) {
        this.manifestoVigente = manifestoVigente;
    }

    public String getMensagemFisco() {
        return mensagemFisco;
    }

    public void setMensagemFisco(String mensagemFisco) {
        this.mensagemFisco = mensagemFisco;
    }

    public String getCodigoMensagemFisco() {
        return codigoMensagemFisco;
    }

    public void setCodigoMensagemFisco(String codigoMensagemFisco) {
        this.codigoMensagemFisco = codigoMensagemFisco;
    }

    public String getDocumentoOrgaoAvulsa() {
        return documentoOrgaoAvulsa;
    }

    public void setDocumentoOrgaoAvulsa(String documentoOrgaoAvulsa) {
        this.documentoOrgaoAvulsa = documentoOrgaoAvulsa;
    }

    public String getDocumentoTransportador() {
        return documentoTransportador;
    }

    public void setDocumentoTransportador(String documentoTransportador) {
        this.documentoTransportador = documentoTransportador;
    }

    public String getNomeOrgaoAvulsa() {
        return nomeOrgaoAvulsa;
    }

    public void setNomeOrgaoAvulsa(String nomeOrgaoAvulsa) {
        this.nomeOrgaoAvulsa = nomeOrgaoAvulsa;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public String getRazaoSocialTransportador() {
        return razaoSocialTransportador;
    }

    public void setRazaoSocialTransportador(String razaoSocialTransportador) {
        this.razaoSocialTransportador = razaoSocialTransportador;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public Integer getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(Integer finalidade) {
        this.finalidade = finalidade;
    }

    public Integer getIndicadorConsumidorFinal() {
        return indicadorConsumidorFinal;
    }

    public void setIndicadorConsumidorFinal(Integer indicadorConsumidorFinal) {
        this.indicadorConsumidorFinal = indicadorConsumidorFinal;
    }

    public Integer getIndicadorPagamento() {
        return indicadorPagamento;
    }

    public void setIndicadorPagamento(Integer indicadorPagamento) {
        this.indicadorPagamento = indicadorPagamento;
    }

    public Integer getIndicadorPresenca() {
        return indicadorPresenca;
    }

    public void setIndicadorPresenca(Integer indicadorPresenca) {
        this.indicadorPresenca = indicadorPresenca;
    }

    public Integer getModalidadeFrete() {
        return modalidadeFrete;
    }

    public void setModalidadeFrete(Integer modalidadeFrete) {
        this.modalidadeFrete = modalidadeFrete;
    }

    public Integer getStatusDiagnosticoTributario() {
        return statusDiagnosticoTributario;
    }

    public void setStatusDiagnosticoTributario(Integer statusDiagnosticoTributario) {
        this.statusDiagnosticoTributario = statusDiagnosticoTributario;
    }

    public Integer getUfOrgaoAvulsa() {
        return ufOrgaoAvulsa;
    }

    public void setUfOrgaoAvulsa(Integer ufOrgaoAvulsa) {
        this.ufOrgaoAvulsa = ufOrgaoAvulsa;
    }

    public Integer getUfTransportador() {
        return ufTransportador;
    }

    public void setUfTransportador(Integer ufTransportador) {
        this.ufTransportador = ufTransportador;
    }

    public Integer getUfVeiculo() {
        return ufVeiculo;
    }

    public void setUfVeiculo(Integer ufVeiculo) {
        this.ufVeiculo = ufVeiculo;
    }

    /**
     * Null when unset, so arithmetic on these totals must guard against it.
     */
    public BigDecimal getValorIcms() {
        return valorIcms;
    }

    public void setValorIcms(BigDecimal valorIcms) {
        this.valorIcms = valorIcms;
    }

    public BigDecimal getValorIcmsSubstituicao() {
        return valorIcmsSubstituicao;
    }

    public void setValorIcmsSubstituicao(BigDecimal valorIcmsSubstituicao) {
        this.valorIcmsSubstituicao = valorIcmsSubstituicao;
    }

    public BigDecimal getValorTributos() {
        return valorTributos;
    }

    public void setValorTributos(BigDecimal valorTributos) {
        this.valorTributos = valorTributos;
    }
}
