/*
 * Base JPA entity for lots, with JOINED inheritance: shared columns live in eng_lote and each
 * subclass adds its own table. Subclasses provide the ordered lot-to-message links. The emission
 * type, the model and the return message are taken from the first message in that list rather than
 * stored on the lot.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;

import java.util.Date;
import java.util.List;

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

import org.utils.core.domain.base.TransferObject;

/** Lote antigo (eng_lote); cada modelo tem sua tabela filha (nf_lote, ct_lote, md_lote) com a mesma chave id_lote. */
@Entity
@Table(name = "eng_lote")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class ELotePojo implements TransferObject<Long> {

    /**
     * Stored by constant name; it holds the same names as dfeholder.enums.STATUS_LOTE, which adds
     * numeric codes.
     */
    public enum STATUS_LOTE {
        AGUARDANDO_ENVIO,
        AGUARDANDO_RETORNO,
        FALHA_COMUN_ENVIO,
        FALHA_COMUN_RETORNO,
        LOTE_NAO_TRANSMITIDO,
        LOTE_PROCESSADO,
        LOTE_RECEBIDO,
        REJEICAO_ENVIO_MOMENTANEA,
        REJEICAO_ENVIO_PERMANENTE,
        REJEICAO_RETORNO_MOMENTANEA,
        REJEICAO_RETORNO_PERMANENTE,
        FALHA_TRANSMISSAO,
        FALHA_COMUNICACAO_HYSTRIX
    }

    /**
     * Also the key column of each subclass table under JOINED inheritance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_lote")
    private Long id;

    @Column(name = "id_lote_erp")
    private String idLoteERP;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataCriacao;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraEnvio;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraRecibo;

    /**
     * Kept beside dataHoraRecibo because a Date carries no time zone.
     */
    private String timeZoneDataHoraRecibo;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraProcessamento;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataUltimaInteracao;

    private Long numrRecibo;

    @Enumerated(EnumType.STRING)
    private STATUS_LOTE statusLote;

    /**
     * Raw environment code; getAmbiente maps 1 or 2 and gives null for any other value, null
     * included.
     */
    @Column(name = "tipo_ambiente")
    private Integer codigoAmbiente;

    private String versao;

    private String versaoAplicativoSefaz;

    /**
     * Wrapper Boolean: true, false or null.
     */
    private Boolean sincrono;

    private Integer codigoRetorno;

    @Column(columnDefinition = "text")
    private String motivoRetorno;

    /** Os vinculos lote-ME do lote, em ordem de id. */
    protected abstract List<? extends ELoteMensagemEletronicaPojo> listaLoteMensagemEletronica();

    /**
     * Null when the list is null or empty; otherwise the message of the first link in subclass
     * order.
     */
    public EMensagemEletronicaPojo getPrimeiraME() {
        List<? extends ELoteMensagemEletronicaPojo> lista = listaLoteMensagemEletronica();
        return lista == null || lista.isEmpty() ? null : lista.get(0).getMensagemEletronica();
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getIdLoteERP() {
        return idLoteERP;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public Date getDataHoraEnvio() {
        return dataHoraEnvio;
    }

    public Date getDataHoraRecibo() {
        return dataHoraRecibo;
    }

    public String getTimeZoneDataHoraRecibo() {
        return timeZoneDataHoraRecibo;
    }

    public Date getDataHoraProcessamento() {
        return dataHoraProcessamento;
    }

    public Date getDataUltimaInteracao() {
        return dataUltimaInteracao;
    }

    public Long getNumrRecibo() {
        return numrRecibo;
    }

    public STATUS_LOTE getStatusLote() {
        return statusLote;
    }

    public Integer getCodigoAmbiente() {
        return codigoAmbiente;
    }

    public TIPO_AMBIENTE getAmbiente() {
        return TIPO_AMBIENTE.fromCodigo(codigoAmbiente);
    }

    public TIPO_EMISSAO getTipoEmissao() {
        // Null when the lot has no message.
        EMensagemEletronicaPojo me = getPrimeiraME();
        return me != null ? me.getTipoEmissao() : null;
    }

    public String getVersao() {
        return versao;
    }

    public String getVersaoAplicativoSefaz() {
        return versaoAplicativoSefaz;
    }

    public Boolean getSincrono() {
        return sincrono;
    }

    /** Retorno da SEFAZ ao lote; null sem codigo. O modelo e o das MEs do lote. */
    public Mensagem getRetorno() {
        // The model comes from the first message and is null when there is none; the codigoRetorno
        // null case is left to MensagemBuilder.
        EMensagemEletronicaPojo me = getPrimeiraME();
        return MensagemBuilder.mensagem(codigoRetorno, motivoRetorno, me != null ? me.getModelo() : null);
    }
}
