/*
 * Concrete NF-e and NFC-e lot mapped to nf_lote, joined to eng_lote by id_lote. It supplies
 * ELotePojo with its ordered list of lot-to-message links.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/** Lote de NF-e ou NFC-e: o modelo e o das MEs do lote. */
@Entity
@Table(name = "nf_lote")
public class ELoteNFe extends ELotePojo {

    /**
     * An empty OrderBy sorts by the link's primary key, so getPrimeiraME returns the message of
     * the lowest id link.
     */
    @OneToMany(mappedBy = "lote")
    @OrderBy
    private List<ENFeLoteNFePojo> listLoteMensagemEletronica;

    @Override
    protected List<ENFeLoteNFePojo> listaLoteMensagemEletronica() {
        return listLoteMensagemEletronica;
    }

    /**
     * Null when the lot has no linked message.
     */
    public MODELO_ME getModelo() {
        EMensagemEletronicaPojo me = getPrimeiraME();
        return me != null ? me.getModelo() : null;
    }
}
