/*
 * Mapped superclass whose fields become columns of each concrete document table, such as cte.
 * Subclasses must supply the model constant and their own custom-content getter and setter.
 * getCstatType calls getModeloType so that the SEFAZ message is built for the right model. Coded
 * fields are Integers that the *Type accessors convert through each enum's fromCodigo and
 * getCodigo. The mapping also includes three embedded blocks, an element collection of authorized
 * documents, a transient observation list and an optimistic-lock version.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.STATUS_NOOV;
import br.com.zenmeren.dfeholder.enums.StatusImpressao;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base dos documentos fiscais (NFe, NFCe, CTe, MDFe): tudo o que os quatro modelos tem em comum.
 * Os valores codificados sao gravados uma vez, pelo codigo; os acessores *Type convertem esse mesmo campo.
 */
@MappedSuperclass
public abstract class DFe extends AbstractBaseEntity implements IDFe, Migravel {

    /**
     * chaveAcesso is the raw key string. chaveUnica is a separate column returned through
     * IDFe.getChaveUnica, and nothing here derives one from the other.
     */
    private String chaveAcesso;
    private String chaveUnica;
    private Integer tipoAmbiente;
    private Integer tipoEmissao;
    private Integer statusDFe;
    private Integer statusArquivo;
    private Integer statusImpressao;
    /**
     * cstat and motivo form a pair: setCstatType writes both at once, while setCstat and setMotivo
     * each write one.
     */
    private Integer cstat;
    private String motivo;
    private Integer noovStatus;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataProcessamento;
    /**
     * The time zones are kept as separate strings because java.util.Date holds no zone of its own.
     */
    private String timeZoneDataProcessamento;
    private String versaoAplicativoSefaz;
    private String numeroProtocolo;
    private String digestValue;
    /**
     * The column name is set explicitly, so renaming the field leaves the stored column unchanged.
     */
    @Column(name = "emitente_documento")
    private String documentoEmitente;
    private String versao;
    private Integer numero;
    private Integer serie;
    /**
     * The column name is also fixed here, and TIMESTAMP keeps the time of day along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "data_hora_emissao")
    private Date dataEmissao;
    private String timezoneDataHoraEmissao;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataRecebimento;
    private String razaoSocialEmitente;
    private String nomeFantasiaEmitente;
    private String inscricaoEstadualEmitente;
    private String versaoAplicativoEmitente;
    private Integer ufEmitente;
    private Integer regimeTributarioEmitente;
    private Integer codigoMunicipioEmitente;
    private BigDecimal valorTotal;
    private Long tempoAutorizacao;

    /**
     * Embedded columns are flattened into the subclass table, and CTe overrides the names of its
     * own embedded blocks so they do not clash with these.
     */
    @Embedded
    private Lote lote;
    @Embedded
    private Origem origem;
    @Embedded
    private SaidaDFe registroSaida;

    /**
     * Stored in a separate collection table keyed by this entity.
     */
    @JsonIgnore
    @ElementCollection
    private List<AutorizadoDFe> autorizados;

    /**
     * Transient, so it is kept only in memory, never read from or written to the database, and
     * left out of JSON.
     */
    @JsonIgnore
    @Transient
    private List<String> observacoes;

    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;

    /**
     * JPA increments this on every update and rejects an update carrying an older version with an
     * OptimisticLockException.
     */
    @Version
    private Long version;

    /** Constante do modelo de cada subclasse. */
    @JsonIgnore
    public abstract MODELO_ME getModeloType();

    /** Cada modelo guarda o seu ConteudoCustomizado e sobrescreve o getter com o tipo dele. */
    public abstract ConteudoCustomizadoDFe<? extends DFe> getConteudoCustomizado();

    /**
     * Implementations may narrow the accepted type, as CTe does with a cast, so callers must pass
     * the content class that matches getModeloType.
     */
    public abstract void setConteudoCustomizado(ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado);

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    @JsonIgnore
    public ChaveAcesso getChaveAcessoType() {
        // Creates a new ChaveAcesso on every call, or returns null when no key is stored.
        return chaveAcesso == null ? null : new ChaveAcesso(chaveAcesso);
    }

    @Override
    public String getChaveUnica() {
        return chaveUnica;
    }

    public void setChaveUnica(String chaveUnica) {
        this.chaveUnica = chaveUnica;
    }

    public Integer getTipoAmbiente() {
        return tipoAmbiente;
    }

    public void setTipoAmbiente(Integer tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    @JsonIgnore
    public TIPO_AMBIENTE getTipoAmbienteType() {
        // Passes the stored Integer, possibly null, straight to fromCodigo. There is no typed
        // setter, so writes go through setTipoAmbiente.
        return TIPO_AMBIENTE.fromCodigo(tipoAmbiente);
    }

    public Integer getTipoEmissao() {
        return tipoEmissao;
    }

    public void setTipoEmissao(Integer tipoEmissao) {
        this.tipoEmissao = tipoEmissao;
    }

    @JsonIgnore
    public TIPO_EMISSAO getTipoEmissaoType() {
        // A read-only conversion like getTipoAmbienteType; setTipoEmissao writes the code.
        return TIPO_EMISSAO.fromCodigo(tipoEmissao);
    }

    public Integer getStatusDFe() {
        return statusDFe;
    }

    public void setStatusDFe(Integer statusDFe) {
        this.statusDFe = statusDFe;
    }

    @JsonIgnore
    public STATUS_DFE getStatusDFeType() {
        return STATUS_DFE.fromCodigo(statusDFe);
    }

    public void setStatusDFeType(STATUS_DFE statusDFeType) {
        // A null enum clears the column rather than keeping the old code.
        this.statusDFe = statusDFeType == null ? null : statusDFeType.getCodigo();
    }

    public Integer getStatusArquivo() {
        return statusArquivo;
    }

    public void setStatusArquivo(Integer statusArquivo) {
        this.statusArquivo = statusArquivo;
    }

    @JsonIgnore
    public STATUS_ARQUIVO getStatusArquivoType() {
        return STATUS_ARQUIVO.fromCodigo(statusArquivo);
    }

    public void setStatusArquivoType(STATUS_ARQUIVO statusArquivoType) {
        this.statusArquivo = statusArquivoType == null ? null : statusArquivoType.getCodigo();
    }

    public Integer getStatusImpressao() {
        return statusImpressao;
    }

    public void setStatusImpressao(Integer statusImpressao) {
        this.statusImpressao = statusImpressao;
    }

    /** Nunca null: sem status gravado a impressao nao foi solicitada. */
    @JsonIgnore
    public StatusImpressao getStatusImpressaoType() {
        // Whenever fromCodigo yields null for the stored value, NAO_SOLICITADO is returned
        // instead, and the column itself is not changed.
        StatusImpressao status = StatusImpressao.fromCodigo(statusImpressao);
        return status == null ? StatusImpressao.NAO_SOLICITADO : status;
    }

    public void setStatusImpressaoType(StatusImpressao statusImpressaoType) {
        this.statusImpressao = statusImpressaoType == null ? null : statusImpressaoType.getCodigo();
    }

    public Integer getCstat() {
        return cstat;
    }

    public void setCstat(Integer cstat) {
        this.cstat = cstat;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    /** Retorno da SEFAZ (cstat + motivo); null sem cstat. */
    @JsonIgnore
    public Mensagem getCstatType() {
        // Built fresh on each call from cstat, motivo and this subclass's model. motivo is passed
        // as it is, even when null.
        return cstat == null ? null : MensagemBuilder.mensagem(cstat, motivo, getModeloType());
    }

    public void setCstatType(Mensagem cstatType) {
        // Example: a Mensagem with code c and description d sets cstat to c and motivo to d, while
        // null clears both fields together.
        this.cstat = cstatType == null ? null : cstatType.getCodigo();
        this.motivo = cstatType == null ? null : cstatType.getDescricao();
    }

    public Integer getNoovStatus() {
        return noovStatus;
    }

    public void setNoovStatus(Integer noovStatus) {
        this.noovStatus = noovStatus;
    }

    @JsonIgnore
    public STATUS_NOOV getNoovStatusType() {
        // A read-only conversion with no typed setter, so writes use setNoovStatus.
        return STATUS_NOOV.fromCodigo(noovStatus);
    }

    public Date getDataProcessamento() {
        return dataProcessamento;
    }

    public void setDataProcessamento(Date dataProcessamento) {
        this.dataProcessamento = dataProcessamento;
    }

    public String getTimeZoneDataProcessamento() {
        return timeZoneDataProcessamento;
    }

    public void setTimeZoneDataProcessamento(String timeZoneDataProcessamento) {
        this.timeZoneDataProcessamento = timeZoneDataProcessamento;
    }

    public String getVersaoAplicativoSefaz() {
        return versaoAplicativoSefaz;
    }

    public void setVersaoAplicativoSefaz(String versaoAplicativoSefaz) {
        this.versaoAplicativoSefaz = versaoAplicativoSefaz;
    }

    public String getNumeroProtocolo() {
        return numeroProtocolo;
    }

    public void setNumeroProtocolo(String numeroProtocolo) {
        this.numeroProtocolo = numeroProtocolo;
    }

    public String getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(String digestValue) {
        this.digestValue = digestValue;
    }

    public String getDocumentoEmitente() {
        return documentoEmitente;
    }

    public void setDocumentoEmitente(String documentoEmitente) {
        this.documentoEmitente = documentoEmitente;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getTimezoneDataHoraEmissao() {
        return timezoneDataHoraEmissao;
    }

    public void setTimezoneDataHoraEmissao(String timezoneDataHoraEmissao) {
        this.timezoneDataHoraEmissao = timezoneDataHoraEmissao;
    }

    public Date getDataRecebimento() {
        return dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    public String getRazaoSocialEmitente() {
        return razaoSocialEmitente;
    }

    public void setRazaoSocialEmitente(String razaoSocialEmitente) {
        this.razaoSocialEmitente = razaoSocialEmitente;
    }

    public String getNomeFantasiaEmitente() {
        return nomeFantasiaEmitente;
    }

    public void setNomeFantasiaEmitente(String nomeFantasiaEmitente) {
        this.nomeFantasiaEmitente = nomeFantasiaEmitente;
    }

    public String getInscricaoEstadualEmitente() {
        return inscricaoEstadualEmitente;
    }

    public void setInscricaoEstadualEmitente(String inscricaoEstadualEmitente) {
        this.inscricaoEstadualEmitente = inscricaoEstadualEmitente;
    }

    public String getVersaoAplicativoEmitente() {
        return versaoAplicativoEmitente;
    }

    public void setVersaoAplicativoEmitente(String versaoAplicativoEmitente) {
        this.versaoAplicativoEmitente = versaoAplicativoEmitente;
    }

    public Integer getUfEmitente() {
        return ufEmitente;
    }

    public void setUfEmitente(Integer ufEmitente) {
        this.ufEmitente = ufEmitente;
    }

    public Integer getRegimeTributarioEmitente() {
        return regimeTributarioEmitente;
    }

    public void setRegimeTributarioEmitente(Integer regimeTributarioEmitente) {
        this.regimeTributarioEmitente = regimeTributarioEmitente;
    }

    public Integer getCodigoMunicipioEmitente() {
        return codigoMunicipioEmitente;
    }

    public void setCodigoMunicipioEmitente(Integer codigoMunicipioEmitente) {
        this.codigoMunicipioEmitente = codigoMunicipioEmitente;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    public Long getTempoAutorizacao() {
        return tempoAutorizacao;
    }

    public void setTempoAutorizacao(Long tempoAutorizacao) {
        this.tempoAutorizacao = tempoAutorizacao;
    }

    /** Nunca null (o Hibernate devolve null para um embutido todo vazio). */
    public Lote getLote() {
        if (lote == null) {
            // The new Lote is kept in the field, so values set on it are saved with the entity.
            lote = new Lote();
        }
        return lote;
    }

    public void setLote(Lote lote) {
        this.lote = lote;
    }

    /**
     * Unlike getLote and getRegistroSaida, no default is created, so this returns null when no
     * origin was set or all its columns are null.
     */
    public Origem getOrigem() {
        return origem;
    }

    public void setOrigem(Origem origem) {
        this.origem = origem;
    }

    /** Nunca null, como getLote(). */
    public SaidaDFe getRegistroSaida() {
        if (registroSaida == null) {
            registroSaida = new SaidaDFe();
        }
        return registroSaida;
    }

    public void setRegistroSaida(SaidaDFe registroSaida) {
        this.registroSaida = registroSaida;
    }

    /**
     * May be null on a new instance; on a managed entity, changes to this list are written to the
     * collection table at flush.
     */
    public List<AutorizadoDFe> getAutorizados() {
        return autorizados;
    }

    public void setAutorizados(List<AutorizadoDFe> autorizados) {
        this.autorizados = autorizados;
    }

    /**
     * Transient, so a reloaded entity starts with null here whatever was set before saving.
     */
    public List<String> getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(List<String> observacoes) {
        this.observacoes = observacoes;
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }

    /**
     * Normally left to JPA, because setting it by hand changes which stored version the next
     * update must match.
     */
    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
