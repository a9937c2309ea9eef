/*
 * Share record for a CTe, stored in compartilhamento_cte. It adds a free-text descricao to the
 * common share columns and to the ManyToOne link from CompartilhamentoDFe.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "compartilhamento_cte")
public class CompartilhamentoCTe extends CompartilhamentoDFe<CTe> {

    private String descricao;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
