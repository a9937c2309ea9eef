/*
 * JPA entity for table ct_lote_cte that links one CT-e lot (lote_id) to one CT-e message (cte_id),
 * filling the lot-to-message contract of ELoteMensagemEletronicaPojo.
 */
package br.com.zenmeren.cte.entidade;

import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaCTe;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ct_lote_cte")
public class ECTeLoteCTe extends ELoteMensagemEletronicaPojo {

    @ManyToOne
    @JoinColumn(name = "lote_id")
    private ELoteCTe lote;

    @ManyToOne
    @JoinColumn(name = "cte_id")
    private EMensagemEletronicaCTe mensagemEletronica;

    public ELoteCTe getLote() {
        return lote;
    }

    /**
     * Declared with the base message type to match the override, while the field holds only CT-e
     * messages.
     */
    @Override
    public EMensagemEletronicaPojo getMensagemEletronica() {
        return mensagemEletronica;
    }
}
