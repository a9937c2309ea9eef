/*
 * JPA entity for NFCe events in table evento_nfce, extending EventoDFe with three plain string
 * columns and their accessors.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.EventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "evento_nfce")
public class EventoNFCe extends EventoDFe {

    private String documentoDestinatario;
    private String emailDestinatario;
    /**
     * EventoNFe has the two recipient fields but not this one, so code shared by both event types
     * cannot rely on it.
     */
    private String chaveAcessoRef;

    public String getDocumentoDestinatario() {
        return documentoDestinatario;
    }

    public void setDocumentoDestinatario(String documentoDestinatario) {
        this.documentoDestinatario = documentoDestinatario;
    }

    public String getEmailDestinatario() {
        return emailDestinatario;
    }

    public void setEmailDestinatario(String emailDestinatario) {
        this.emailDestinatario = emailDestinatario;
    }

    public String getChaveAcessoRef() {
        return chaveAcessoRef;
    }

    public void setChaveAcessoRef(String chaveAcessoRef) {
        this.chaveAcessoRef = chaveAcessoRef;
    }
}
