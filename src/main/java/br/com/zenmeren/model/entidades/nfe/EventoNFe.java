/*
 * JPA entity for NFe events in table evento_nfe, adding recipient document and email columns to
 * EventoDFe.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.EventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "evento_nfe")
public class EventoNFe extends EventoDFe {

    /**
     * Declared here and again on EventoNFCe rather than in EventoDFe, so each event table carries
     * its own copy of these columns.
     */
    private String documentoDestinatario;
    private String emailDestinatario;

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
}
