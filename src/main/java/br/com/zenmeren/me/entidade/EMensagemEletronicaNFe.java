/*
 * Supplies the NF-e/NFC-e side of the joined mapping. One table holds both models, so the model is
 * resolved for each row instead of being fixed.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Parte NF-e/NFC-e (nf_nfe) da ME antiga; cod_modelo guarda "55" ou "65". */
@Entity
@Table(name = "nf_nfe")
public class EMensagemEletronicaNFe extends EMensagemEletronicaPojo {

    private String codModelo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_lote_me_vigente")
    private ENFeLoteNFePojo loteMeVigente;

    /**
     * Tries cod_modelo first. When that is null or matches no MODELO_ME code, the model is read
     * from the access key, and the result is null if the key is blank too.
     */
    @Override
    public MODELO_ME getModelo() {
        MODELO_ME modelo = ModeloEntidadeAntigaUtils.getModelo(codModelo);
        return modelo != null ? modelo : ModeloEntidadeAntigaUtils.getModeloChave(getChaveAcessoString());
    }

    @Override
    public ELoteMensagemEletronicaPojo getLoteMeVigente() {
        return loteMeVigente;
    }
}
