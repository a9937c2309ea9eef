/*
 * Binds DocumentoEventoDFe to EventoCTe and stores its rows in table documento_evento_cte.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_evento_cte")
public class DocumentoEventoCTe extends DocumentoEventoDFe<EventoCTe> {
}
