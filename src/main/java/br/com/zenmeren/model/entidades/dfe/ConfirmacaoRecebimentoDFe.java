/*
 * Embeddable date, user and user name of a receipt confirmation. Embedding entities rename its
 * three columns with AttributeOverride, as CTe does with the confirmacao_recebimento_ prefix.
 */
package br.com.zenmeren.model.entidades.dfe;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class ConfirmacaoRecebimentoDFe {

    /**
     * Stored with both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date data;
    private String usuario;
    private String nomeUsuario;

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }
}
