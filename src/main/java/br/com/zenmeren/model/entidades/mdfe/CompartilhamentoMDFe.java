/*
 * JPA entity that binds the shared DFe sharing mapping to MDFe, in the table
 * compartilhamento_mdfe.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_mdfe")
public class CompartilhamentoMDFe extends CompartilhamentoDFe<MDFe> {
}
