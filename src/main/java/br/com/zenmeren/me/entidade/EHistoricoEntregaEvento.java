/*
 * Read-only JPA view of one delivery record of an event of a received document. It has the same
 * fields as EHistoricoEntrega plus the event type code codTipoEvt, and reuses that class's
 * StatusEntrega enum. The class has only getters, so JPA fills the fields on load. Its link to the
 * received document is mapped so that a target row that has gone does not stop this record from
 * loading.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.EHistoricoEntrega.StatusEntrega;
import br.com.zenmeren.recebe.entidade.EMeRecebida;
import br.com.zenmeren.recebe.entidade.ORIGEM_ENTREGA;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.utils.core.domain.base.TransferObject;

/**
 * Entrega antiga de um evento de documento recebido. Nao estende EHistoricoEntrega (a consulta polimorfica de
 * EHistoricoEntrega traria os eventos). A limpeza apaga me_recebida sem apagar esta tabela: o vinculo nao tem FK.
 */
@Entity
@Table(name = "recebe_historico_entrega_evento")
public class EHistoricoEntregaEvento implements TransferObject<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * NotFoundAction.IGNORE makes Hibernate set the field to null, instead of throwing, when
     * id_mensagem_recebida names a row that no longer exists; NO_CONSTRAINT keeps schema
     * generation from creating the key.
     */
    @ManyToOne
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "id_mensagem_recebida", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private EMeRecebida eMeRecebida;

    /**
     * Event type code kept as a raw Long; no typed accessor converts it here.
     */
    private Long codTipoEvt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dhEntrega;

    private String conversor;

    private String renomeador;

    @Column(columnDefinition = "text")
    private String condicoes;

    private String entregador;

    @ManyToOne
    private EUsuario usuario;

    private Integer codTipoDoc;

    /**
     * Stored by name, so the constant names of EHistoricoEntrega.StatusEntrega are shared by both
     * tables.
     */
    @Enumerated(EnumType.STRING)
    private StatusEntrega status;

    @Enumerated(EnumType.STRING)
    private ORIGEM_ENTREGA origem;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Null both when the link column is empty and when its target row no longer exists.
     */
    public MODELO_ME getModelo() {
        return eMeRecebida != null ? eMeRecebida.getModelo() : null;
    }

    public EMeRecebida geteMeRecebida() {
        return eMeRecebida;
    }

    public Long getCodTipoEvt() {
        return codTipoEvt;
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
