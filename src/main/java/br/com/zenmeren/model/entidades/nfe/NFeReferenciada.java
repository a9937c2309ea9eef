/*
 * Entity in table nfe_referenciada holding one chaveAcesso string that an NFe references, with a
 * many-to-one link back to that NFe.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "nfe_referenciada")
public class NFeReferenciada extends AbstractBaseEntity {

    private String chaveAcesso;

    /**
     * Owning side of NFe.nfesReferenciadas. It is hidden from JSON, which keeps serialization from
     * cycling back to the parent.
     */
    @JsonIgnore
    @ManyToOne
    private NFe nfe;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public NFe getNFe() {
        return nfe;
    }

    public void setNFe(NFe nfe) {
        this.nfe = nfe;
    }
}
