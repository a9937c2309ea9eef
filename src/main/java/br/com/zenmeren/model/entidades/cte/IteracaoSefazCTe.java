/*
 * JPA entity for CT-e SEFAZ exchanges in table cte_iteracao; the override renames the inherited
 * dfe join column to cte_id.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.IteracaoSefazDFe;

import javax.persistence.AssociationOverride;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "cte_iteracao")
@AssociationOverride(name = "dfe", joinColumns = @JoinColumn(name = "cte_id"))
public class IteracaoSefazCTe extends IteracaoSefazDFe<CTe> {
}
