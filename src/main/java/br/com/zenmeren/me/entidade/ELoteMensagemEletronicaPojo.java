/*
 * Abstract JPA base for one electronic document's entry in a lot. It keeps the processing status,
 * the SEFAZ return code and text, and the authorization protocol, while each subclass supplies the
 * linked document through getMensagemEletronica. getStatus fills in a default for rows without a
 * status. getRetornoProcessamentoSefaz combines the stored code and text with the document's model
 * to build a Mensagem.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;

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

import org.utils.core.domain.base.TransferObject;

/**
 * Vinculo antigo lote-ME (eng_lote_mensagem_eletronica); cada modelo tem sua tabela filha (nf_lote_nfe, ct_lote_cte,
 * md_lote_mdfe) com a mesma chave id_lote_mensagem_eletronica, que guarda lote_id e a ME.
 */
@Entity
@Table(name = "eng_lote_mensagem_eletronica")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class ELoteMensagemEletronicaPojo implements TransferObject<Long> {

    /**
     * Stored by name (EnumType.STRING), so renaming a constant breaks reading rows that hold the
     * old name.
     */
    public enum STATUS_ME {
        NAO_PROCESSADA,
        AUTORIZADA,
        AUTORIZADA_FS,
        AUTORIZADA_EPC,
        AUTORIZADA_OFF,
        AUTORIZADA_SUBS,
        REJEITADA,
        REJEITADA_FS,
        REJEITADA_EPC,
        REJEITADA_OFF,
        REJEITADA_LIMITE_SEGURANCA,
        REJEITADA_LIMITE_MAXIMO,
        DENEGADA,
        CANCELADA,
        INUTILIZADA,
        ENCERRADA,
        SUBSTITUIDA,
        PROCESSAMENTO_INTERROMPIDO,
        IMPRESSAO_SOLICITADA,
        IMPRESSA,
        IMPRESSA_FS,
        IMPRESSA_EPC,
        IMPRESSA_OFF,
        REIMPRESSA,
        FALHA_IMPRESSAO
    }

    /**
     * Annotations sit on fields, which selects field access, so getter names that differ from
     * field names, such as getNProtAutorizacao, do not change the mapping.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_lote_mensagem_eletronica")
    private Long id;

    @Enumerated(EnumType.STRING)
    private STATUS_ME status;

    private Long numeroProtocoloAutorizacao;

    private Integer codigoRetornoProcessamentoSefaz;

    @Column(columnDefinition = "text")
    private String motivoRetornoSefaz;

    /**
     * Each subclass returns its own linked document; getRetornoProcessamentoSefaz copes with a
     * null result.
     */
    public abstract EMensagemEletronicaPojo getMensagemEletronica();

    @Override
    public Long getId() {
        return id;
    }

    /** Nunca null: sem status gravado a ME nao foi processada. */
    public STATUS_ME getStatus() {
        return status != null ? status : STATUS_ME.NAO_PROCESSADA;
    }

    public Long getNProtAutorizacao() {
        return numeroProtocoloAutorizacao;
    }

    public Integer getCodigoRetornoProcessamentoSefaz() {
        return codigoRetornoProcessamentoSefaz;
    }

    public String getXMotivoRetornoSefaz() {
        return motivoRetornoSefaz;
    }

    /** O mesmo que MensagemBuilder.mensagem(codigo, xMotivo, modelo da ME); null sem codigo. */
    public Mensagem getRetornoProcessamentoSefaz() {
        EMensagemEletronicaPojo me = getMensagemEletronica();
        // With no linked document the model passed to the builder is null.
        return MensagemBuilder.mensagem(codigoRetornoProcessamentoSefaz, motivoRetornoSefaz, me != null ? me.getModelo() : null);
    }
}
