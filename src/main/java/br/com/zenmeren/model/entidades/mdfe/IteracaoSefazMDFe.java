/*
 * JPA entity for the SEFAZ interactions of an MDFe, in the table mdfe_iteracao. The override
 * points the inherited dfe link at the join column mdfe_id.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.IteracaoSefazDFe;

import javax.persistence.AssociationOverride;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "mdfe_iteracao")
@AssociationOverride(name = "dfe", joinColumns = @JoinColumn(name = "mdfe_id"))
public class IteracaoSefazMDFe extends IteracaoSefazDFe<MDFe> {
}
