/*
 * Stores IteracaoSefazDFe rows for NFCe in table nfce_iteracao.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.IteracaoSefazDFe;

import javax.persistence.AssociationOverride;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "nfce_iteracao")
@AssociationOverride(name = "dfe", joinColumns = @JoinColumn(name = "nfce_id"))
public class IteracaoSefazNFCe extends IteracaoSefazDFe<NFCe> {
}
