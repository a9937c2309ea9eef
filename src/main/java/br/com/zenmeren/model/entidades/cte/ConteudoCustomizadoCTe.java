/*
 * Custom XML content entity for CTe in conteudo_customizado_cte; all of its columns come from
 * ConteudoCustomizadoDFe.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "conteudo_customizado_cte")
public class ConteudoCustomizadoCTe extends ConteudoCustomizadoDFe<CTe> {
}
