/*
 * Adds to the common share columns a link to an event of type T and the event type id.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.model.dfe.IEventoDFe;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** T e a entidade de evento do modelo (EventoNFe ...), resolvida pela subclasse. */
@MappedSuperclass
public abstract class CompartilhamentoEventoDFe<T extends IEventoDFe> extends Compartilhamento {

    /**
     * Write-only from Java: there is no getter, and JsonIgnore on the setter keeps it out of JSON.
     */
    @ManyToOne
    private T eventoDFe;
    private Long tipoEvento;

    @JsonIgnore
    public void setEventoDFe(T eventoDFe) {
        this.eventoDFe = eventoDFe;
    }

    public Long getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(Long tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    @JsonIgnore
    public void setTipoEventoType(TIPO_EVENTO_DFE tipoEventoType) {
        // Stores TIPO_EVENTO_DFE.getTipoId as a Long, and null clears it.
        this.tipoEvento = tipoEventoType == null ? null : tipoEventoType.getTipoId();
    }
}
