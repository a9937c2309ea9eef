/*
 * Read-only JPA view of one delivery record of a received document, linked to its EMeRecebida. The
 * class has only getters, so JPA fills the fields on load, and getModelo reaches through the link
 * for the document model.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.recebe.entidade.EMeRecebida;
import br.com.zenmeren.recebe.entidade.ORIGEM_ENTREGA;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.utils.core.domain.base.TransferObject;

/** Entrega antiga de um documento recebido. */
@Entity
@Table(name = "recebe_historico_entrega")
public class EHistoricoEntrega implements TransferObject<Long> {

    /**
     * Persisted by constant name (EnumType.STRING on status), so renaming a constant breaks
     * reading rows that hold the old name.
     */
    public enum StatusEntrega {
        PENDENTE,
        SUCESSO,
        FALHA
    }

    /**
     * Filled by the database identity column, so it stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Joined through column id_mensagem_recebida; getModelo depends on this link.
     */
    @ManyToOne
    @JoinColumn(name = "id_mensagem_recebida")
    private EMeRecebida eMeRecebida;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dhEntrega;

    private String conversor;

    private String renomeador;

    /**
     * Mapped to a text column, so long condition strings are not bounded by a varchar length.
     */
    @Column(columnDefinition = "text")
    private String condicoes;

    private String entregador;

    @ManyToOne
    private EUsuario usuario;

    private Integer codTipoDoc;

    @Enumerated(EnumType.STRING)
    private StatusEntrega status;

    /**
     * Stored by constant name, like status.
     */
    @Enumerated(EnumType.STRING)
    private ORIGEM_ENTREGA origem;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Null when no received document is linked; otherwise the linked document's own model.
     */
    public MODELO_ME getModelo() {
        return eMeRecebida != null ? eMeRecebida.getModelo() : null;
    }

    public EMeRecebida geteMeRecebida() {
        return eMeRecebida;
    }

    public Date getDhEntrega() {
        return dhEntrega;
    }

    public String getConversor() {
        return conversor;
    }

    public String getRenomeador() {
        return renomeador;
    }

    public String getCondicoes() {
        return condicoes;
    }

    public String getEntregador() {
        return entregador;
    }

    public EUsuario getUsuario() {
        return usuario;
    }

    public Integer getCodTipoDoc() {
        return codTipoDoc;
    }

    public StatusEntrega getStatus() {
        return status;
    }

    public ORIGEM_ENTREGA getOrigem() {
        return origem;
    }
}
