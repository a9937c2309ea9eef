/*
 * Share record for a CTe event, stored in compartilhamento_evento_cte, with eventoDFe typed as
 * EventoCTe.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_evento_cte")
public class CompartilhamentoEventoCTe extends CompartilhamentoEventoDFe<EventoCTe> {
}
