/*
 * Binds DocumentoDFe to CTe and stores its rows in table documento_cte.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_cte")
public class DocumentoCTe extends DocumentoDFe<CTe> {
}
