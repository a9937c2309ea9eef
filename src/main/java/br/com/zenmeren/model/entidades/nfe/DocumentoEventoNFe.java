/*
 * Documents attached to EventoNFe events, stored in table documento_evento_nfe with only inherited
 * columns.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_evento_nfe")
public class DocumentoEventoNFe extends DocumentoEventoDFe<EventoNFe> {
}
