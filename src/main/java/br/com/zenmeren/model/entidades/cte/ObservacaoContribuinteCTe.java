/*
 * Key and value pair attached to one CTe, stored in observacao_contribuinte_cte. The dfe field is
 * the owning side of CTe.observacoesContribuinte and holds the foreign key.
 */
package br.com.zenmeren.model.entidades.cte;

import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "observacao_contribuinte_cte")
public class ObservacaoContribuinteCTe extends AbstractBaseEntity implements Migravel {

    private String chave;
    private String valor;
    @ManyToOne
    private CTe dfe;
    /**
     * Stored by constant name, so renaming a Migravel.TIPO constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;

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

    /**
     * Ignored in JSON so that serializing a CTe's notes does not loop back into the CTe.
     */
    @JsonIgnore
    public CTe getDFe() {
        return dfe;
    }

    public void setDFe(CTe dfe) {
        this.dfe = dfe;
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }
}
