/*
 * JPA entity that binds the shared event-document mapping to MDF-e events, in the table
 * documento_evento_mdfe.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_evento_mdfe")
public class DocumentoEventoMDFe extends DocumentoEventoDFe<EventoMDFe> {
}
