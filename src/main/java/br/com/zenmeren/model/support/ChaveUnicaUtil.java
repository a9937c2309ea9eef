/*
 * Static, non-instantiable helper that joins an access key and an environment into one key string.
 */
package br.com.zenmeren.model.support;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.IChaveAcesso;

public final class ChaveUnicaUtil {

    private ChaveUnicaUtil() {
    }

    // chave unica = 44 digitos da chave de acesso + tpAmb (1 producao, 2 homologacao)
    public static String getChaveUnica(IChaveAcesso chaveAcesso, TIPO_AMBIENTE tipoAmbiente) {
        // A null chaveAcesso or a null getNoMask result returns null. A null tipoAmbiente keeps
        // the bare key, so the same key in two environments only differs when both carry a
        // tipoAmbiente, e.g. key+1 versus key+2.
        String chave = chaveAcesso == null ? null : chaveAcesso.getNoMask();
        if (chave == null) {
            return null;
        }
        return tipoAmbiente == null ? chave : chave + tipoAmbiente.getValue();
    }
}
