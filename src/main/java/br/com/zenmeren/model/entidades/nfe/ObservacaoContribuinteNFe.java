/*
 * Key-value row attached to an NFe in table observacao_contribuinte_nfe, carrying a Migravel.TIPO
 * marker stored as an enum name.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "observacao_contribuinte_nfe")
public class ObservacaoContribuinteNFe extends AbstractBaseEntity {

    private String chave;
    private String valor;

    /**
     * Stored by constant name, so renaming a Migravel.TIPO constant leaves old rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;

    @JsonIgnore
    @ManyToOne
    private NFe dfe;

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }

    public NFe getDFe() {
        return dfe;
    }

    public void setDFe(NFe dfe) {
        this.dfe = dfe;
    }
}
