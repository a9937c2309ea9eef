/*
 * Supplies the MDF-e side of the joined mapping, with a fixed model and the current MDF-e lot link
 * loaded lazily from id_lote_me_vigente.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Parte MDF-e (md_mdfe) da ME antiga. */
@Entity
@Table(name = "md_mdfe")
public class EMensagemEletronicaMDFe extends EMensagemEletronicaPojo {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_lote_me_vigente")
    private EMDFeLoteMDFe loteMeVigente;

    @Override
    public MODELO_ME getModelo() {
        return MODELO_ME.MDFE;
    }

    /**
     * Returns the link entity EMDFeLoteMDFe, not the lot itself; call getLote() on it to reach
     * ELoteMDFe.
     */
    @Override
    public ELoteMensagemEletronicaPojo getLoteMeVigente() {
        return loteMeVigente;
    }
}
