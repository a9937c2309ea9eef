/*
 * Supplies the CT-e side of the joined mapping. The model is fixed, and the current lot-ME is a
 * CT-e lot link read from id_lote_me_vigente.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Parte CT-e (ct_cte) da ME antiga. */
@Entity
@Table(name = "ct_cte")
public class EMensagemEletronicaCTe extends EMensagemEletronicaPojo {

    /**
     * Lazy, so the lot row is fetched when it is first accessed, not together with the document.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_lote_me_vigente")
    private ECTeLoteCTe loteMeVigente;

    @Override
    public MODELO_ME getModelo() {
        return MODELO_ME.CTE;
    }

    @Override
    public ELoteMensagemEletronicaPojo getLoteMeVigente() {
        return loteMeVigente;
    }
}
