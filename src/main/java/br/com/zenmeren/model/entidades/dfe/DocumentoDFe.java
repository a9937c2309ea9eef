/*
 * Base mapping for the stored files of a DFe: each concrete subclass becomes its own table and
 * binds T to one DFe model. Codes for environment, emission and document type are kept as raw
 * Integers for persistence and JSON. The @JsonIgnore'd *Type accessors convert them to and from
 * the enums on demand. The file content sits in dados, with nome, tamanho and dataCriacao
 * describing it, and version guards concurrent updates.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** Arquivo (XML) de um DFe: um por DFe e tipo de emissao. */
@MappedSuperclass
public abstract class DocumentoDFe<T extends DFe> extends AbstractBaseEntity implements Migravel {

    /**
     * Persisting or merging a document cascades to its DFe, so a new DFe attached here is saved
     * along with it; removal does not cascade.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private T dfe;
    private String chaveAcesso;
    private Integer tipoAmbiente;
    private Integer tipoEmissao;
    private Integer tipoDocumento;
    /**
     * Mapped to a database text column rather than a bounded varchar, so whole XML payloads fit.
     */
    @Column(columnDefinition = "text")
    private String dados;
    private String nome;
    /**
     * Set independently of dados; nothing here derives it from the stored content or checks it
     * against that content.
     */
    private Integer tamanho;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataCriacao;
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;
    /**
     * JPA optimistic lock: the provider increments it on each update and rejects an update that
     * carries a stale value. The public setter lets callers carry the value across detached
     * copies.
     */
    @Version
    private Long version;

    public T getDFe() {
        return dfe;
    }

    public void setDFe(T dfe) {
        this.dfe = dfe;
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    /**
     * Builds a new ChaveAcesso from the raw string on every call and returns null when no key is
     * set; hidden from JSON so only the string is serialized.
     */
    @JsonIgnore
    public ChaveAcesso getChaveAcessoType() {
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
        return TIPO_AMBIENTE.fromCodigo(tipoAmbiente);
    }

    /**
     * Stores the enum's getValue(), unlike the document-type setter, which uses getCodigo();
     * passing null clears the code.
     */
    public void setTipoAmbienteType(TIPO_AMBIENTE tipoAmbienteType) {
        this.tipoAmbiente = tipoAmbienteType == null ? null : tipoAmbienteType.getValue();
    }

    public Integer getTipoEmissao() {
        return tipoEmissao;
    }

    public void setTipoEmissao(Integer tipoEmissao) {
        this.tipoEmissao = tipoEmissao;
    }

    @JsonIgnore
    public TIPO_EMISSAO getTipoEmissaoType() {
        return TIPO_EMISSAO.fromCodigo(tipoEmissao);
    }

    public Integer getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(Integer tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    @JsonIgnore
    public TIPO_DOCUMENTO getTipoDocumentoType() {
        return TIPO_DOCUMENTO.fromCodigo(tipoDocumento);
    }

    public void setTipoDocumentoType(TIPO_DOCUMENTO tipoDocumentoType) {
        this.tipoDocumento = tipoDocumentoType == null ? null : tipoDocumentoType.getCodigo();
    }

    public String getDados() {
        return dados;
    }

    public void setDados(String dados) {
        this.dados = dados;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getTamanho() {
        return tamanho;
    }

    public void setTamanho(Integer tamanho) {
        this.tamanho = tamanho;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
