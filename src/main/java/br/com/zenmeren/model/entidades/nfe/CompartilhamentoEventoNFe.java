/*
 * Binds the generic event-sharing entity to EventoNFe, stored in table
 * compartilhamento_evento_nfe, with no added fields.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_evento_nfe")
public class CompartilhamentoEventoNFe extends CompartilhamentoEventoDFe<EventoNFe> {
}
