/*
 * JPA entity that binds the shared DFe sharing mapping to NFCe, in the table
 * compartilhamento_nfce.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_nfce")
public class CompartilhamentoNFCe extends CompartilhamentoDFe<NFCe> {
}
