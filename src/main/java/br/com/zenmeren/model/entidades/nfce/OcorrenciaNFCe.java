/*
 * Occurrence entity for NFCe in table nfce_ocorrencia that records whether a row is original,
 * migrated or synchronized.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.Ocorrencia;
import br.com.zenmeren.model.support.Migravel;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Entity
@Table(name = "nfce_ocorrencia")
public class OcorrenciaNFCe extends Ocorrencia implements Migravel {

    /**
     * Stored by constant name, so renaming a Migravel.TIPO constant leaves existing rows
     * unreadable; no getter is exposed.
     */
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }
}
