/*
 * Interaction rows for NFe, stored in table nfe_iteracao.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.IteracaoSefazDFe;

import javax.persistence.AssociationOverride;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "nfe_iteracao")
@AssociationOverride(name = "dfe", joinColumns = @JoinColumn(name = "nfe_id"))
public class IteracaoSefazNFe extends IteracaoSefazDFe<NFe> {
}
