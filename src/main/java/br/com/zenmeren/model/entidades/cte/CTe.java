/*
 * JPA entity for the CTe model, stored in table cte, adding transport-specific columns to
 * everything DFe already maps. Its embedded entry and receipt-confirmation blocks get prefixed
 * column names. The child entities ConteudoCustomizadoCTe, ObservacaoContribuinteCTe,
 * DocumentoCTe, CompartilhamentoCTe and IteracaoSefazCTe each point back through a dfe field, so
 * their tables own the foreign keys. Saving or merging a CTe cascades only to custom content and
 * contributor notes, and no child is removed with it. getModeloType fixes the model to CTE, and
 * DFe uses that value when it builds the SEFAZ return message.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.dfe.ConfirmacaoRecebimentoDFe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.EntradaDFe;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "cte")
public class CTe extends DFe {

    private String cfop;
    /**
     * Mapped as TIMESTAMP, so both the date and the time of day are stored.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataContingencia;
    private String documentoDestinatario;
    private String emailDestinatario;
    private String justificativaContingencia;
    private String naturezaOperacao;
    private String razaoSocialDestinatario;
    /**
     * tipo, ufDestinatario and modal are plain integer codes, and no *Type accessor in this class
     * converts them.
     */
    private Integer tipo;
    private Integer ufDestinatario;
    private Integer modal;
    private Integer codigoMunicipioEnvio;
    private Integer codigoMunicipioInicio;
    private Integer codigoMunicipioFinal;
    private String documentoExpedidor;
    private String documentoRecebedor;
    private String documentoRemetente;
    private String documentoTomador;
    private String nomeExpedidor;
    private String nomeRecebedor;
    private String nomeRemetente;
    private String nomeTomador;
    /**
     * recebedorRetira is an Integer code, not a Boolean, and nothing here restricts its values.
     */
    private Integer recebedorRetira;
    private Integer tipoServico;
    /**
     * BigDecimal keeps the amount exact; no precision or scale is set on the column, so the
     * persistence provider's defaults apply.
     */
    private BigDecimal valorReceber;

    // nomes explicitos: as colunas dos embutidos de DFe (origem, registroSaida) tem os mesmos nomes de atributo
    @Embedded
    @AttributeOverrides({
        // Each override name refers to an EntradaDFe attribute and must be kept in step with that
        // class if it changes.
        @AttributeOverride(name = "data", column = @Column(name = "registro_entrada_data")),
        @AttributeOverride(name = "usuario", column = @Column(name = "registro_entrada_usuario")),
        @AttributeOverride(name = "nomeUsuario", column = @Column(name = "registro_entrada_nome_usuario")),
        @AttributeOverride(name = "status", column = @Column(name = "registro_entrada_status")) })
    private EntradaDFe registroEntrada;

    /**
     * ConfirmacaoRecebimentoDFe has only data, usuario and nomeUsuario, so these three overrides
     * cover it, each with the confirmacao_recebimento_ prefix.
     */
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "data", column = @Column(name = "confirmacao_recebimento_data")),
        @AttributeOverride(name = "usuario", column = @Column(name = "confirmacao_recebimento_usuario")),
        @AttributeOverride(name = "nomeUsuario", column = @Column(name = "confirmacao_recebimento_nome_usuario")) })
    private ConfirmacaoRecebimentoDFe confirmacaoRecebimento;

    /**
     * Inverse side of the link, because ConteudoCustomizadoDFe.dfe holds it. Setting this field
     * alone writes no link; the child's setDfe must also point to this CTe. PERSIST and MERGE save
     * the attached content together with the CTe.
     */
    @OneToOne(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private ConteudoCustomizadoCTe conteudoCustomizado;

    /**
     * Also an inverse side, so each ObservacaoContribuinteCTe needs setDFe(this) before saving, or
     * its foreign key stays null. New notes in the list are persisted along with the CTe.
     */
    @OneToMany(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private List<ObservacaoContribuinteCTe> observacoesContribuinte;

    /**
     * No cascade, so DocumentoCTe rows are saved and deleted through their own persistence calls
     * and never by saving the CTe.
     */
    @OneToMany(mappedBy = "dfe")
    private List<DocumentoCTe> documentos;

    /**
     * Same non-cascading inverse mapping as documentos. JsonIgnore on the getters of these three
     * lists keeps serialization from loading these lazily fetched collections.
     */
    @OneToMany(mappedBy = "dfe")
    private List<CompartilhamentoCTe> compartilhamentos;

    @OneToMany(mappedBy = "dfe")
    private List<IteracaoSefazCTe> iteracoes;

    /**
     * A constant rather than a column: the table holds no model field, and DFe.getCstatType passes
     * this value to MensagemBuilder.
     */
    @JsonIgnore
    @Override
    public MODELO_ME getModeloType() {
        return MODELO_ME.CTE;
    }

    /**
     * Pairs with the JsonBackReference on ConteudoCustomizadoDFe.setDfe. The content is written
     * into JSON but its back link is not, and on reading, Jackson sets that back link to this CTe.
     */
    @JsonManagedReference
    @Override
    public ConteudoCustomizadoCTe getConteudoCustomizado() {
        return conteudoCustomizado;
    }

    /**
     * JsonDeserialize makes Jackson build a ConteudoCustomizadoCTe for the abstract parameter
     * type.
     */
    @JsonManagedReference
    @JsonDeserialize(as = ConteudoCustomizadoCTe.class)
    @Override
    public void setConteudoCustomizado(ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado) {
        // The cast throws ClassCastException for another model's content, so only CTe content can
        // be attached; null passes the cast and clears the field.
        this.conteudoCustomizado = (ConteudoCustomizadoCTe) conteudoCustomizado;
    }

    /**
     * Creates an empty EntradaDFe on first read so callers can set its fields directly. Hibernate
     * leaves the field null when all four registro_entrada columns are null.
     */
    public EntradaDFe getRegistroEntrada() {
        if (registroEntrada == null) {
            registroEntrada = new EntradaDFe();
        }
        return registroEntrada;
    }

    public void setRegistroEntrada(EntradaDFe registroEntrada) {
        this.registroEntrada = registroEntrada;
    }

    /**
     * Unlike getRegistroEntrada, no default is created here, so this returns null when nothing was
     * set or all three confirmation columns are null.
     */
    public ConfirmacaoRecebimentoDFe getConfirmacaoRecebimento() {
        return confirmacaoRecebimento;
    }

    public void setConfirmacaoRecebimento(ConfirmacaoRecebimentoDFe confirmacaoRecebimento) {
        this.confirmacaoRecebimento = confirmacaoRecebimento;
    }

    /**
     * Returns the field itself, so changes to the list reach the database only for notes whose dfe
     * points to this CTe.
     */
    public List<ObservacaoContribuinteCTe> getObservacoesContribuinte() {
        return observacoesContribuinte;
    }

    public void setObservacoesContribuinte(List<ObservacaoContribuinteCTe> observacoesContribuinte) {
        this.observacoesContribuinte = observacoesContribuinte;
    }

    @JsonIgnore
    public List<DocumentoCTe> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(List<DocumentoCTe> documentos) {
        this.documentos = documentos;
    }

    @JsonIgnore
    public List<CompartilhamentoCTe> getCompartilhamentos() {
        return compartilhamentos;
    }

    public void setCompartilhamentos(List<CompartilhamentoCTe> compartilhamentos) {
        this.compartilhamentos = compartilhamentos;
    }

    @JsonIgnore
    public List<IteracaoSefazCTe> getIteracoes() {
        return iteracoes;
    }

    public void setIteracoes(List<IteracaoSefazCTe> iteracoes) {
        this.iteracoes = iteracoes;
    }

    public String getCfop() {
        return cfop;
    }

    public void setCfop(String cfop) {
        this.cfop = cfop;
    }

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

    public Integer getModal() {
        return modal;
    }

    public void setModal(Integer modal) {
        this.modal = modal;
    }

    /**
     * The three municipality codes (envio, inicio, final) are independent columns, and nothing
     * here checks them against each other or against ufDestinatario.
     */
    public Integer getCodigoMunicipioEnvio() {
        return codigoMunicipioEnvio;
    }

    public void setCodigoMunicipioEnvio(Integer codigoMunicipioEnvio) {
        this.codigoMunicipioEnvio = codigoMunicipioEnvio;
    }

    public Integer getCodigoMunicipioInicio() {
        return codigoMunicipioInicio;
    }

    public void setCodigoMunicipioInicio(Integer codigoMunicipioInicio) {
        this.codigoMunicipioInicio = codigoMunicipioInicio;
    }

    public Integer getCodigoMunicipioFinal() {
        return codigoMunicipioFinal;
    }

    public void setCodigoMunicipioFinal(Integer codigoMunicipioFinal) {
        this.codigoMunicipioFinal = codigoMunicipioFinal;
    }

    public String getDocumentoExpedidor() {
        return documentoExpedidor;
    }

    public void setDocumentoExpedidor(String documentoExpedidor) {
        this.documentoExpedidor = documentoExpedidor;
    }

    public String getDocumentoRecebedor() {
        return documentoRecebedor;
    }

    public void setDocumentoRecebedor(String documentoRecebedor) {
        this.documentoRecebedor = documentoRecebedor;
    }

    public String getDocumentoRemetente() {
        return documentoRemetente;
    }

    public void setDocumentoRemetente(String documentoRemetente) {
        this.documentoRemetente = documentoRemetente;
    }

    public String getDocumentoTomador() {
        return documentoTomador;
    }

    public void setDocumentoTomador(String documentoTomador) {
        this.documentoTomador = documentoTomador;
    }

    public String getNomeExpedidor() {
        return nomeExpedidor;
    }

    public void setNomeExpedidor(String nomeExpedidor) {
        this.nomeExpedidor = nomeExpedidor;
    }

    public String getNomeRecebedor() {
        return nomeRecebedor;
    }

    public void setNomeRecebedor(String nomeRecebedor) {
        this.nomeRecebedor = nomeRecebedor;
    }

    public String getNomeRemetente() {
        return nomeRemetente;
    }

    public void setNomeRemetente(String nomeRemetente) {
        this.nomeRemetente = nomeRemetente;
    }

    public String getNomeTomador() {
        return nomeTomador;
    }

    public void setNomeTomador(String nomeTomador) {
        this.nomeTomador = nomeTomador;
    }

    public Integer getRecebedorRetira() {
        return recebedorRetira;
    }

    public void setRecebedorRetira(Integer recebedorRetira) {
        this.recebedorRetira = recebedorRetira;
    }

    public Integer getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(Integer tipoServico) {
        this.tipoServico = tipoServico;
    }

    /**
     * May return null, so callers must check before doing arithmetic with the value.
     */
    public BigDecimal getValorReceber() {
        return valorReceber;
    }

    public void setValorReceber(BigDecimal valorReceber) {
        this.valorReceber = valorReceber;
    }
}
