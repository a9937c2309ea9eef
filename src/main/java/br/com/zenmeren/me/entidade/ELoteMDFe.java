/*
 * Maps table md_lote onto the shared lot base class and supplies that lot's MDF-e links.
 */
package br.com.zenmeren.me.entidade;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "md_lote")
public class ELoteMDFe extends ELotePojo {

    @OneToMany(mappedBy = "lote")
    @OrderBy
    private List<EMDFeLoteMDFe> listLoteMensagemEletronica;

    @Override
    protected List<EMDFeLoteMDFe> listaLoteMensagemEletronica() {
        return listLoteMensagemEletronica;
    }
}
