/*
 * JPA entity for MDF-e events, reusing EventoDFe's mapping in the table evento_mdfe.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.EventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "evento_mdfe")
public class EventoMDFe extends EventoDFe {
}
