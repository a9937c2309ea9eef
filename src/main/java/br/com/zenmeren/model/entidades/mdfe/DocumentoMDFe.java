/*
 * JPA entity that stores MDFe files using DocumentoDFe's mapping, in the table documento_mdfe.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_mdfe")
public class DocumentoMDFe extends DocumentoDFe<MDFe> {
}
