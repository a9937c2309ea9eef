/*
 * JPA entity holding custom content for an MDFe, in the table conteudo_customizado_mdfe; MDFe maps
 * it one-to-one.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "conteudo_customizado_mdfe")
public class ConteudoCustomizadoMDFe extends ConteudoCustomizadoDFe<MDFe> {
}
