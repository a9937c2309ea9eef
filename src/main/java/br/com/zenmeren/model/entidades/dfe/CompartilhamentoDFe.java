/*
 * Adds the ManyToOne link from a share record to its DFe subtype T, so each subclass table gets
 * its own foreign key.
 */
package br.com.zenmeren.model.entidades.dfe;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class CompartilhamentoDFe<T extends DFe> extends Compartilhamento {

    @ManyToOne
    private T dfe;

    public T getDFe() {
        return dfe;
    }

    public void setDFe(T dfe) {
        this.dfe = dfe;
    }
}
