/*
 * Lets migration code tag an entity as ORIGINAL, MIGRADO or SINCRONIZADO through one setter.
 */
package br.com.zenmeren.model.support;

public interface Migravel {

    enum TIPO {
        ORIGINAL, MIGRADO, SINCRONIZADO
    }

    void setTipoMigracao(Migravel.TIPO tipo);
}
