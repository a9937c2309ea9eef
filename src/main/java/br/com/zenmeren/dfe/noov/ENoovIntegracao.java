/*
 * Read-only JPA mapping of rows in noov_integracao. Only getters exist, so values come from the
 * database; the access key is kept as raw text and parsed on request.
 */
package br.com.zenmeren.dfe.noov;

import br.com.zenmeren.dfeholder.enums.STATUS_NOOV;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ModeloEntidadeAntigaUtils;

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

/** Envio antigo de documento ou evento ao Noov. */
@Entity
@Table(name = "noov_integracao")
public class ENoovIntegracao {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "chave_acesso")
    private String chaveAcessoString;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dhEnvio;

    /**
     * Stored by constant name, not by the numeric code STATUS_NOOV carries.
     */
    @Enumerated(EnumType.STRING)
    private STATUS_NOOV noovStatus;

    public Long getId() {
        return id;
    }

    public String getChaveAcessoString() {
        return chaveAcessoString;
    }

    /**
     * Parses the stored text again on every call through ModeloEntidadeAntigaUtils; nothing is
     * cached, so repeated calls build new objects.
     */
    public ChaveAcesso getChaveAcesso() {
        return ModeloEntidadeAntigaUtils.getChaveAcesso(chaveAcessoString);
    }

    public Date getDhEnvio() {
        return dhEnvio;
    }

    public STATUS_NOOV getNoovStatus() {
        return noovStatus;
    }
}
