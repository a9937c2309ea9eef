/*
 * Binds the generic DocumentoDFe entity to NFCe, stored in table documento_nfce, without extra
 * fields.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_nfce")
public class DocumentoNFCe extends DocumentoDFe<NFCe> {
}
