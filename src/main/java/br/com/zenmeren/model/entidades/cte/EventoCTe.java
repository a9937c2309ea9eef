/*
 * CTe event entity that takes all of its columns from EventoDFe and is stored in table evento_cte.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.EventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "evento_cte")
public class EventoCTe extends EventoDFe {
}
