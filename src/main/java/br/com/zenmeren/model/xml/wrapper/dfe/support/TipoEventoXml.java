/*
 * Immutable event type built from a tpEvento code and a description; both may be null.
 */
package br.com.zenmeren.model.xml.wrapper.dfe.support;

import br.com.zenmeren.dfeholder.enums.support.TipoEvento;

/** tpEvento e descricao lidos do XML do evento. */
public class TipoEventoXml implements TipoEvento {

    private final Integer codigo;
    private final String descricao;

    public TipoEventoXml(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public Integer getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @Override
    public Long getTipoId() {
        // Widens the code to Long and keeps null as null.
        return codigo == null ? null : codigo.longValue();
    }

    @Override
    public String toString() {
        // A null code prints as "null", because String.valueOf receives an object.
        return String.valueOf(codigo);
    }
}
