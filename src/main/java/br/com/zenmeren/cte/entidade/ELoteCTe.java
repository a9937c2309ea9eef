/*
 * Maps table ct_lote onto the shared lot base class and supplies that lot's CT-e links.
 */
package br.com.zenmeren.cte.entidade;

import br.com.zenmeren.me.entidade.ELotePojo;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "ct_lote")
public class ELoteCTe extends ELotePojo {

    @OneToMany(mappedBy = "lote")
    @OrderBy
    private List<ECTeLoteCTe> listLoteMensagemEletronica;

    @Override
    protected List<ECTeLoteCTe> listaLoteMensagemEletronica() {
        return listLoteMensagemEletronica;
    }
}
