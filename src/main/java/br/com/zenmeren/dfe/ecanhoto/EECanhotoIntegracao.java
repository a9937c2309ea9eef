/*
 * Read-only JPA mapping of rows in ecanhoto_integracao. Only getters exist, so every value comes
 * from the database.
 */
package br.com.zenmeren.dfe.ecanhoto;

import br.com.zenmeren.dfeholder.enums.StatusEcanhoto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Envio antigo de evento ao e-Canhoto. */
@Entity
@Table(name = "ecanhoto_integracao")
public class EECanhotoIntegracao {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Raw key text; unlike ENoovIntegracao, no ChaveAcesso parsing is offered.
     */
    @Column(name = "chave_acesso")
    private String chaveAcessoString;

    /**
     * Stored as a full timestamp, date and time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dhEnvio;

    /**
     * Persisted by constant name, so renaming a StatusEcanhoto constant stops stored rows from
     * loading.
     */
    @Enumerated(EnumType.STRING)
    private StatusEcanhoto ecanhotoStatus;

    public Long getId() {
        return id;
    }

    public String getChaveAcessoString() {
        return chaveAcessoString;
    }

    public Date getDhEnvio() {
        return dhEnvio;
    }

    public StatusEcanhoto getEcanhotoStatus() {
        return ecanhotoStatus;
    }
}
