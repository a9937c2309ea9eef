/*
 * Maps a nf_lote_nfe row linking one NF-e lot (lote_id) to one NF-e document (nfe_id). It also
 * keeps the tax authority's message and message code returned for that document in that lot.
 */
package br.com.zenmeren.me.entidade;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "nf_lote_nfe")
public class ENFeLoteNFePojo extends ELoteMensagemEletronicaPojo {

    /**
     * No fetch type is given, so JPA's many-to-one default loads both sides eagerly with the link
     * row.
     */
    @ManyToOne
    @JoinColumn(name = "lote_id")
    private ELoteNFe lote;

    @ManyToOne
    @JoinColumn(name = "nfe_id")
    private EMensagemEletronicaNFe mensagemEletronica;

    @Column(columnDefinition = "text")
    private String mensagemFisco;

    private String codigoMensagemFisco;

    public ELoteNFe getLote() {
        return lote;
    }

    @Override
    public EMensagemEletronicaPojo getMensagemEletronica() {
        return mensagemEletronica;
    }

    public String getMensagemFisco() {
        return mensagemFisco;
    }

    public String getCodigoMensagemFisco() {
        return codigoMensagemFisco;
    }
}
