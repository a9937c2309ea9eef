/*
 * Maps a md_lote_mdfe row linking one MDF-e lot (lote_id) to one MDF-e document (mdfe_id). The
 * document is returned through the base-type getter, so lot links of every model can be read the
 * same way.
 */
package br.com.zenmeren.me.entidade;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "md_lote_mdfe")
public class EMDFeLoteMDFe extends ELoteMensagemEletronicaPojo {

    @ManyToOne
    @JoinColumn(name = "lote_id")
    private ELoteMDFe lote;

    @ManyToOne
    @JoinColumn(name = "mdfe_id")
    private EMensagemEletronicaMDFe mensagemEletronica;

    public ELoteMDFe getLote() {
        return lote;
    }

    @Override
    public EMensagemEletronicaPojo getMensagemEletronica() {
        return mensagemEletronica;
    }
}
