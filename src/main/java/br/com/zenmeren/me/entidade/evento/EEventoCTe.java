/*
 * Maps CT-e events onto eventos_cte, adding nothing to the columns inherited from EEventoDFe.
 */
package br.com.zenmeren.me.entidade.evento;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "eventos_cte")
public class EEventoCTe extends EEventoDFe {
}
