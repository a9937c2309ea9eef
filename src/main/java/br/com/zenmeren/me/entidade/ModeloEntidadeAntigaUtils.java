/*
 * Static helpers that connect MODELO_ME to the old entities. They give the event class for a
 * model, find a model from a stored code or an access key, and parse a key that comes out null for
 * blank text.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.evento.EEventoCTe;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.me.entidade.evento.EEventoNFe;

import org.apache.commons.lang3.StringUtils;

public final class ModeloEntidadeAntigaUtils {

    private ModeloEntidadeAntigaUtils() {
    }

    /** A tabela antiga eventos_nfe guarda os eventos de NF-e, NFC-e e MDF-e. */
    public static Class<? extends EEventoDFe> getClasseEventoFromModelo(MODELO_ME modelo) {
        // Checked before the switch because switching on a null enum throws NullPointerException;
        // null and any unlisted model end in the IllegalArgumentException below.
        if (modelo != null) {
            switch (modelo) {
            case NFE:
            case NFCE:
            case MDFE:
                return EEventoNFe.class;
            case CTE:
                return EEventoCTe.class;
            default:
                break;
            }
        }
        throw new IllegalArgumentException("Modelo sem entidade de evento antiga: " + modelo);
    }

    /**
     * Scans all models in order and skips those without a code; null or unmatched input returns
     * null instead of throwing.
     */
    public static MODELO_ME getModelo(String codigoModelo) {
        for (MODELO_ME modelo : MODELO_ME.values()) {
            if (modelo.getCodigoModelo() != null && modelo.getCodigoModelo().equals(codigoModelo)) {
                return modelo;
            }
        }
        return null;
    }

    /**
     * Null, empty or whitespace-only text returns null, so callers test for null rather than parse
     * empty text.
     */
    public static ChaveAcesso getChaveAcesso(String chave) {
        return StringUtils.isBlank(chave) ? null : new ChaveAcesso(chave);
    }

    public static MODELO_ME getModeloChave(String chave) {
        ChaveAcesso chaveAcesso = getChaveAcesso(chave);
        return chaveAcesso != null ? chaveAcesso.getModelo() : null;
    }
}
