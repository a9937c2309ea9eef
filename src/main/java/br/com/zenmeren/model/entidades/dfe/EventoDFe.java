/*
 * Abstract JPA base for event entities, holding the access key, event type and sequence, author,
 * dates with their timezones, protocols, SEFAZ return and file status. Most values are stored as
 * raw codes and strings. Typed helpers hidden from JSON turn them into enums or a Mensagem, and
 * two of those helpers need the document model, which modelo() takes from digits 21 and 22 of the
 * access key. cstat can be written through either setCstat or setCodigoRetorno, and a version
 * column gives optimistic locking.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.dfe.IEventoDFe;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** Base dos eventos (EventoNFe, EventoNFCe, EventoCTe, EventoMDFe). */
@MappedSuperclass
public abstract class EventoDFe extends AbstractBaseEntity implements IEventoDFe, Migravel {

    /**
     * Raw key text as given; formatting is stripped only in the ChaveAcesso built from it.
     */
    private String chaveAcesso;
    private Integer tipoAmbiente;
    private Integer sequencial;
    private Long tipoEvento;
    private String documentoAutor;
    private Integer ufRecepcao;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataEvento;
    /**
     * Zone name kept beside dataEvento, because a java.util.Date holds only an instant and loses
     * the zone it was issued in.
     */
    private String timezoneDataEvento;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataRegistroEvento;
    /**
     * Same pairing for dataRegistroEvento.
     */
    private String timezoneDataRegistroEvento;
    private String descricaoEvento;
    private String protocoloAutorizacao;
    private String protocoloRegistro;
    private String idLote;
    private String versao;
    // codigo de retorno da SEFAZ (setCodigoRetorno grava aqui)
    private Integer cstat;
    private String descricaoRetorno;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataTentativaEnvio;
    private Integer noovStatus;
    /**
     * Holds a STATUS_ARQUIVO code, such as 1 for VALIDO, when set through setStatusArquivoType;
     * the plain setter accepts any integer.
     */
    private Integer statusArquivo;
    /**
     * Embedded: the Origem fields become columns of the concrete entity's own table.
     */
    @Embedded
    private Origem origem;
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;
    /**
     * Optimistic lock counter, incremented by JPA on each update; a write that carries a stale
     * value fails.
     */
    @Version
    private Long version;

    // lado inverso de DocumentoEventoDFe.eventoDFe, nao persistido
    @Transient
    private DocumentoEventoDFe<? extends EventoDFe> documento;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    @Override
    @JsonIgnore
    public ChaveAcesso getChaveAcessoType() {
        // Parsed again on each call, so a change to chaveAcesso shows at once; for example, a
        // 44-digit key with 57 at positions 21 and 22 gives model CT-e.
        return chaveAcesso == null ? null : new ChaveAcesso(chaveAcesso);
    }

    /**
     * Null when the key is null, does not have exactly 44 digits, or carries model 99, which
     * ChaveAcesso maps to null; the null check avoids calling getModelo on a null result.
     */
    private MODELO_ME modelo() {
        return chaveAcesso == null ? null : getChaveAcessoType().getModelo();
    }

    public Integer getTipoAmbiente() {
        return tipoAmbiente;
    }

    public void setTipoAmbiente(Integer tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    @Override
    @JsonIgnore
    public TIPO_AMBIENTE getTipoAmbienteType() {
        return TIPO_AMBIENTE.fromCodigo(tipoAmbiente);
    }

    public Integer getSequencial() {
        return sequencial;
    }

    public void setSequencial(Integer sequencial) {
        this.sequencial = sequencial;
    }

    public Long getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(Long tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    /** O codigo do evento depende do modelo (110112: encerramento no MDF-e, substituicao na NFC-e). */
    @JsonIgnore
    public TIPO_EVENTO_DFE getTipoEventoType() {
        // When the key gives no model, fromTipoId receives a null model.
        return TIPO_EVENTO_DFE.fromTipoId(tipoEvento, modelo());
    }

    public void setTipoEventoType(TIPO_EVENTO_DFE tipoEventoType) {
        // Stores getTipoId; reading it back through getTipoEventoType also depends on the current
        // key, so the same code can map to a different constant under another model.
        this.tipoEvento = tipoEventoType == null ? null : tipoEventoType.getTipoId();
    }

    public String getDocumentoAutor() {
        return documentoAutor;
    }

    public void setDocumentoAutor(String documentoAutor) {
        this.documentoAutor = documentoAutor;
    }

    public Integer getUfRecepcao() {
        return ufRecepcao;
    }

    public void setUfRecepcao(Integer ufRecepcao) {
        this.ufRecepcao = ufRecepcao;
    }

    public Date getDataEvento() {
        return dataEvento;
    }

    public void setDataEvento(Date dataEvento) {
        this.dataEvento = dataEvento;
    }

    public String getTimezoneDataEvento() {
        return timezoneDataEvento;
    }

    public void setTimezoneDataEvento(String timezoneDataEvento) {
        this.timezoneDataEvento = timezoneDataEvento;
    }

    public Date getDataRegistroEvento() {
        return dataRegistroEvento;
    }

    public void setDataRegistroEvento(Date dataRegistroEvento) {
        this.dataRegistroEvento = dataRegistroEvento;
    }

    public String getTimezoneDataRegistroEvento() {
        return timezoneDataRegistroEvento;
    }

    public void setTimezoneDataRegistroEvento(String timezoneDataRegistroEvento) {
        this.timezoneDataRegistroEvento = timezoneDataRegistroEvento;
    }

    public String getDescricaoEvento() {
        return descricaoEvento;
    }

    public void setDescricaoEvento(String descricaoEvento) {
        this.descricaoEvento = descricaoEvento;
    }

    public String getProtocoloAutorizacao() {
        return protocoloAutorizacao;
    }

    public void setProtocoloAutorizacao(String protocoloAutorizacao) {
        this.protocoloAutorizacao = protocoloAutorizacao;
    }

    public String getProtocoloRegistro() {
        return protocoloRegistro;
    }

    public void setProtocoloRegistro(String protocoloRegistro) {
        this.protocoloRegistro = protocoloRegistro;
    }

    public String getIdLote() {
        return idLote;
    }

    public void setIdLote(String idLote) {
        this.idLote = idLote;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public Integer getCstat() {
        return cstat;
    }

    public void setCstat(Integer cstat) {
        this.cstat = cstat;
    }

    /**
     * Alias of setCstat: both write the same field, so the last call wins.
     */
    public void setCodigoRetorno(Integer codigoRetorno) {
        this.cstat = codigoRetorno;
    }

    /** Nunca null: sem cstat todos os predicados da Mensagem sao falsos. */
    @JsonIgnore
    public Mensagem getCstatType() {
        // Passes the key's model along with cstat, and a null model when the key gives none.
        return MensagemBuilder.mensagem(cstat, modelo());
    }

    public String getDescricaoRetorno() {
        return descricaoRetorno;
    }

    public void setDescricaoRetorno(String descricaoRetorno) {
        this.descricaoRetorno = descricaoRetorno;
    }

    public Date getDataTentativaEnvio() {
        return dataTentativaEnvio;
    }

    public void setDataTentativaEnvio(Date dataTentativaEnvio) {
        this.dataTentativaEnvio = dataTentativaEnvio;
    }

    public Integer getNoovStatus() {
        return noovStatus;
    }

    public void setNoovStatus(Integer noovStatus) {
        this.noovStatus = noovStatus;
    }

    public Integer getStatusArquivo() {
        return statusArquivo;
    }

    public void setStatusArquivo(Integer statusArquivo) {
        this.statusArquivo = statusArquivo;
    }

    @JsonIgnore
    public void setStatusArquivoType(STATUS_ARQUIVO statusArquivoType) {
        this.statusArquivo = statusArquivoType == null ? null : statusArquivoType.getCodigo();
    }

    public Origem getOrigem() {
        return origem;
    }

    public void setOrigem(Origem origem) {
        this.origem = origem;
    }

    /**
     * JsonIgnore on the setter keeps JSON input from filling this link; as a transient field it is
     * null again whenever the entity is loaded.
     */
    @JsonIgnore
    public void setDocumento(DocumentoEventoDFe<? extends EventoDFe> documento) {
        this.documento = documento;
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        // Migravel entry point; the value is stored as the constant name.
        this.tipoMigracao = tipoMigracao;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
