/*
 * Custom-content entity typed to NFe in table conteudo_customizado_nfe; it is the only type
 * NFe.setConteudoCustomizado accepts.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "conteudo_customizado_nfe")
public class ConteudoCustomizadoNFe extends ConteudoCustomizadoDFe<NFe> {
}
