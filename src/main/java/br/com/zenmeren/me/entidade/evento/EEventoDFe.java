/*
 * Carries the columns shared by the old event tables, and each concrete subclass maps them onto
 * its own table. An event is linked to an emitted document or to a received one through two
 * separate lazy links. The model is never stored: modeloDaChave() reads it from the access key on
 * each call, and that model drives both the event type lookup and the fallback text of the status
 * message.
 */
package br.com.zenmeren.me.entidade.evento;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.ORIGEM_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ModeloEntidadeAntigaUtils;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.utils.core.domain.base.TransferObject;

/** Evento antigo de documento emitido (mensagemEletronica) ou recebido (mensagemRecebida). */
@MappedSuperclass
public abstract class EEventoDFe implements TransferObject<Long> {

    /**
     * Each subclass table generates its own IDENTITY values, so events in different tables can
     * share an id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Both document links are lazy, so the referenced document is fetched only when it is read.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_mensagem_eletronica")
    private EMensagemEletronicaPojo mensagemEletronica;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_mensagem_recebida")
    private EMeRecebida mensagemRecebida;

    /**
     * Source of the model for this event; a blank key leaves getTipoEvento() and getCStat()
     * without a model.
     */
    @Column(name = "chave_acesso")
    private String chaveAcessoString;

    /**
     * Raw environment code; getTpAmbInt() returns it as stored and getTpAmb() converts it.
     */
    @Column(name = "tipo_ambiente")
    private Integer tpAmb;

    /**
     * Numeric event type code whose meaning depends on the model, which is why getTipoEvento()
     * also needs the key.
     */
    private Long tipoEvento;

    private Integer numSeqEvento;

    private String descricaoEvento;

    private String versaoEvento;

    private Integer codOrgao;

    private String cnpjAutor;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dhEvento;

    private String timezoneDataEvento;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dhRegEvento;

    private String timezoneDataRegistroEvento;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dhTentativaEnvio;

    /**
     * cStat and xMotivo as stored; getCStat() combines them into a Mensagem.
     */
    private Integer cstat;

    @Column(columnDefinition = "text")
    private String motivo;

    private Long numeroProtocolo;

    private Long numeroProtocoloStatusDfe;

    /**
     * A plain number, not an association to a lot entity.
     */
    private Long idLote;

    @Column(columnDefinition = "text")
    private String xmlEvento;

    private String nomeArquivoEntrada;

    private Integer tamanho;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraCriacao;

    private String idOrigem;

    /**
     * Stored by constant name, so renaming an ORIGEM_ARQUIVO constant stops it matching existing
     * rows.
     */
    @Enumerated(EnumType.STRING)
    private ORIGEM_ARQUIVO origemArquivo;

    private Integer statusArquivo;

    private Integer noovStatus;

    /**
     * Parses the key on every call and returns null when the stored key is blank.
     */
    protected MODELO_ME modeloDaChave() {
        return ModeloEntidadeAntigaUtils.getModeloChave(chaveAcessoString);
    }

    /**
     * Implements TransferObject<Long>; the value is null until the row has been inserted.
     */
    @Override
    public Long getId() {
        return id;
    }

    public String getChaveAcessoString() {
        return chaveAcessoString;
    }

    public Integer getTpAmbInt() {
        return tpAmb;
    }

    public TIPO_AMBIENTE getTpAmb() {
        return TIPO_AMBIENTE.fromCodigo(tpAmb);
    }

    public Long getTipoEventoLong() {
        return tipoEvento;
    }

    /** O codigo 110112, por exemplo, e encerramento no MDF-e e cancelamento por substituicao na NFC-e. */
    public TIPO_EVENTO_DFE getTipoEvento() {
        // Passes the stored code together with the key's model, because one code can name
        // different events; with a blank key the model argument is null.
        return TIPO_EVENTO_DFE.fromTipoId(tipoEvento, modeloDaChave());
    }

    public Integer getNumSeqEvento() {
        return numSeqEvento;
    }

    public String getDescricaoEvento() {
        return descricaoEvento;
    }

    public String getVersaoEventoString() {
        return versaoEvento;
    }

    public Integer getCodOrgaoInteiro() {
        return codOrgao;
    }

    public String getCnpjAutorString() {
        return cnpjAutor;
    }

    public Date getDhEvento() {
        return dhEvento;
    }

    public String getTimezoneDataEvento() {
        return timezoneDataEvento;
    }

    public Date getDhRegEvento() {
        return dhRegEvento;
    }

    public String getTimezoneDataRegistroEvento() {
        return timezoneDataRegistroEvento;
    }

    public Date getDhTentativaEnvio() {
        return dhTentativaEnvio;
    }

    /**
     * Returns null when no cStat is stored. A blank motivo is replaced by the standard text worded
     * for the key's model; for example, cStat 135 with a CT-e key and no motivo gives Evento
     * registrado e vinculado a CT-e.
     */
    public Mensagem getCStat() {
        return MensagemBuilder.mensagem(cstat, motivo, modeloDaChave());
    }

    public Long getNProt() {
        return numeroProtocolo;
    }

    public Long getNProtStatusDFe() {
        return numeroProtocoloStatusDfe;
    }

    public Long getIdLote() {
        return idLote;
    }

    public String getXmlEvento() {
        return xmlEvento;
    }

    public String getNomeArquivoEntrada() {
        return nomeArquivoEntrada;
    }

    public Integer getTamanho() {
        return tamanho;
    }

    public Date getDataHoraCriacao() {
        return dataHoraCriacao;
    }

    public String getIdOrigem() {
        return idOrigem;
    }

    public ORIGEM_ARQUIVO getOrigemArquivo() {
        return origemArquivo;
    }

    public Integer getStatusArquivoInt() {
        return statusArquivo;
    }

    public Integer getNoovStatusInt() {
        return noovStatus;
    }
}
