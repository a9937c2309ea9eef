/*
 * Typed sharing entity for NFe in table compartilhamento_nfe; NFe.compartilhamentos maps back
 * through its dfe field.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_nfe")
public class CompartilhamentoNFe extends CompartilhamentoDFe<NFe> {
}
