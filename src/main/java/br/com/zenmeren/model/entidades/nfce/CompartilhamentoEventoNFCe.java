/*
 * JPA entity that binds the shared event-sharing mapping to NFC-e events, stored in the table
 * compartilhamento_evento_nfce.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_evento_nfce")
public class CompartilhamentoEventoNFCe extends CompartilhamentoEventoDFe<EventoNFCe> {
}
