/*
 * Documents belonging to an NFe, in table documento_nfe, reached through NFe.documentos.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_nfe")
public class DocumentoNFe extends DocumentoDFe<NFe> {
}
