/*
 * Names the configuration entries for cleaning up the interaction and occurrence tables; getValor
 * reads the MEConfig entry whose key is the constant's name.
 */
package br.com.zenmeren.commons.util;

import br.com.zenmeren.nfe.MEConfig;

public enum DataMigrationKeys {

    LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_DURACAO_MAXIMA_HORAS,
    LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_RANGE_DOCUMENTOS,
    LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_CRON,
    MODELOS_DFE_LIMPEZA_ITERACAO_E_OCORRENCIA;

    public String getValor() {
        return MEConfig.getInstance().getString(name());
    }
}
