/*
 * Columns shared by every DFe and event share record. As a mapped superclass it has no table of
 * its own, and each concrete subclass repeats these columns in its own table. Coded values are
 * stored as Integer columns. Each *Type getter converts the stored code through the enum's
 * fromCodigo. Each *Type setter writes the enum's number back (getCodigo, or getValue for
 * TIPO_AMBIENTE) and turns null into null. The *Type getters are ignored by Jackson, so JSON
 * output carries only the raw codes.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.STATUS_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** O que os compartilhamentos (entregas) de DFe e de evento tem em comum. */
@MappedSuperclass
public abstract class Compartilhamento extends AbstractBaseEntity {

    /**
     * Kept as the plain string, and getChaveAcessoType wraps it on demand.
     */
    private String chaveAcesso;
    private Integer tipoAmbiente;
    @Temporal(TemporalType.TIMESTAMP)
    private Date data;
    private String usuario;
    /**
     * Boolean wrappers allow null, so an unset flag differs from false, and unboxing a null value
     * throws NullPointerException.
     */
    private Boolean compartilhouPdf;
    private Boolean compartilhouXml;
    private Boolean automatico;
    /**
     * status and descricaoStatus are set independently, and setStatusType does not fill in the
     * description.
     */
    private Integer status;
    private String descricaoStatus;
    // codigo de ORIGEM_COMPARTILHAMENTO (nao e a Origem do DFe)
    private Integer origem;
    /**
     * Holds a TIPO_COMPARTILHAMENTO code, which getTipoType reads back.
     */
    private Integer tipo;
    private Integer tipoDocumento;
    private String conversor;
    private String renomeador;
    /**
     * These text columns hold values of any length, unlike the default-length varchar columns used
     * for the other strings.
     */
    @Column(columnDefinition = "text")
    private String condicoes;
    private String entregador;
    @Column(columnDefinition = "text")
    private String propriedades;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    @JsonIgnore
    public ChaveAcesso getChaveAcessoType() {
        // Builds a new ChaveAcesso on every call, or returns null when no key is stored.
        return chaveAcesso == null ? null : new ChaveAcesso(chaveAcesso);
    }

    public Integer getTipoAmbiente() {
        return tipoAmbiente;
    }

    public void setTipoAmbiente(Integer tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    @JsonIgnore
    public TIPO_AMBIENTE getTipoAmbienteType() {
        // Passes the stored Integer straight to fromCodigo, including null when no environment was
        // recorded.
        return TIPO_AMBIENTE.fromCodigo(tipoAmbiente);
    }

    public void setTipoAmbienteType(TIPO_AMBIENTE tipoAmbienteType) {
        // TIPO_AMBIENTE gives its number through getValue rather than getCodigo, and a null
        // argument clears the column.
        this.tipoAmbiente = tipoAmbienteType == null ? null : tipoAmbienteType.getValue();
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public Boolean getCompartilhouPdf() {
        return compartilhouPdf;
    }

    public void setCompartilhouPdf(Boolean compartilhouPdf) {
        this.compartilhouPdf = compartilhouPdf;
    }

    public Boolean getCompartilhouXml() {
        return compartilhouXml;
    }

    public void setCompartilhouXml(Boolean compartilhouXml) {
        this.compartilhouXml = compartilhouXml;
    }

    public Boolean getAutomatico() {
        return automatico;
    }

    public void setAutomatico(Boolean automatico) {
        this.automatico = automatico;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @JsonIgnore
    public STATUS_COMPARTILHAMENTO getStatusType() {
        return STATUS_COMPARTILHAMENTO.fromCodigo(status);
    }

    public void setStatusType(STATUS_COMPARTILHAMENTO statusType) {
        this.status = statusType == null ? null : statusType.getCodigo();
    }

    public String getDescricaoStatus() {
        return descricaoStatus;
    }

    public void setDescricaoStatus(String descricaoStatus) {
        this.descricaoStatus = descricaoStatus;
    }

    public Integer getOrigem() {
        return origem;
    }

    public void setOrigem(Integer origem) {
        this.origem = origem;
    }

    @JsonIgnore
    public ORIGEM_COMPARTILHAMENTO getOrigemType() {
        return ORIGEM_COMPARTILHAMENTO.fromCodigo(origem);
    }

    public void setOrigemType(ORIGEM_COMPARTILHAMENTO origemType) {
        this.origem = origemType == null ? null : origemType.getCodigo();
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    @JsonIgnore
    public TIPO_COMPARTILHAMENTO getTipoType() {
        return TIPO_COMPARTILHAMENTO.fromCodigo(tipo);
    }

    public void setTipoType(TIPO_COMPARTILHAMENTO tipoType) {
        this.tipo = tipoType == null ? null : tipoType.getCodigo();
    }

    public Integer getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(Integer tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    /**
     * There is a typed setter for TIPO_DOCUMENTO but no typed getter, so the value reads back only
     * as the raw Integer from getTipoDocumento.
     */
    @JsonIgnore
    public void setTipoDocumentoType(TIPO_DOCUMENTO tipoDocumentoType) {
        this.tipoDocumento = tipoDocumentoType == null ? null : tipoDocumentoType.getCodigo();
    }

    public String getConversor() {
        return conversor;
    }

    public void setConversor(String conversor) {
        this.conversor = conversor;
    }

    public String getRenomeador() {
        return renomeador;
    }

    public void setRenomeador(String renomeador) {
        this.renomeador = renomeador;
    }

    public String getCondicoes() {
        return condicoes;
    }

    public void setCondicoes(String condicoes) {
        this.condicoes = condicoes;
    }

    public String getEntregador() {
        return entregador;
    }

    public void setEntregador(String entregador) {
        this.entregador = entregador;
    }

    /**
     * Stored as free text, and this class does not parse or check its format.
     */
    public String getPropriedades() {
        return propriedades;
    }

    public void setPropriedades(String propriedades) {
        this.propriedades = propriedades;
    }
}
