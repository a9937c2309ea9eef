/*
 * Read-only JPA mapping of CT-e averbacao rows in ct_averbacao, each tied to an electronic
 * message, with a timestamp, a status and a free text description.
 */
package br.com.zenmeren.me.entidade;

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

/** Averbacao antiga de CT-e. A limpeza apaga eng_mensagem_eletronica sem apagar esta tabela: o vinculo nao tem FK. */
@Entity
@Table(name = "ct_averbacao")
public class EAverbacao {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * IGNORE makes a row whose message was deleted load with a null message instead of failing.
     * NO_CONSTRAINT keeps schema generation from creating a foreign key that would block that
     * deletion.
     */
    @ManyToOne
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "id_mensagem_eletronica", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private EMensagemEletronicaPojo mensagemEletronica;

    @Temporal(TemporalType.TIMESTAMP)
    private Date data;

    /**
     * Stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    private STATUS status;

    @Column(columnDefinition = "text")
    private String descricao;

    public Long getId() {
        return id;
    }

    /**
     * May be null when the linked message row no longer exists.
     */
    public EMensagemEletronicaPojo getMensagemEletronica() {
        return mensagemEletronica;
    }

    public Date getData() {
        return data;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getDescricao() {
        return descricao;
    }
}
