/*
 * JPA entity that binds the shared event-sharing mapping to MDF-e events, stored in the table
 * compartilhamento_evento_mdfe.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_evento_mdfe")
public class CompartilhamentoEventoMDFe extends CompartilhamentoEventoDFe<EventoMDFe> {
}
