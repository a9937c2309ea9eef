/*
 * Maps the generic custom-content entity to table conteudo_customizado_nfce, typed to NFCe as its
 * owning document.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "conteudo_customizado_nfce")
public class ConteudoCustomizadoNFCe extends ConteudoCustomizadoDFe<NFCe> {
}
