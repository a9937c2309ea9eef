/*
 * Maps each MODELO_ME that the new model handles to a new empty DFe instance or to its event
 * class. NF-e, NFC-e, CT-e and MDF-e each get their own event class here, whereas
 * ModeloEntidadeAntigaUtils sends three of them to one class.
 */
package br.com.zenmeren.me.reader;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.cte.EventoCTe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.mdfe.EventoMDFe;
import br.com.zenmeren.model.entidades.mdfe.MDFe;
import br.com.zenmeren.model.entidades.nfce.EventoNFCe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.EventoNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;

/** Entidades do modelo novo de cada MODELO_ME (os nomes das classes entram nas consultas JPQL). */
public final class ModeloEntidadeUtils {

    private ModeloEntidadeUtils() {
    }

    /**
     * Returns a fresh, empty instance on every call, so no instance is shared between callers.
     */
    public static DFe getEntidadeFromModelo(MODELO_ME modelo) {
        // Checked before the switch because switching on a null enum throws NullPointerException;
        // null and any unlisted model end in IllegalArgumentException.
        if (modelo != null) {
            switch (modelo) {
                case NFE:
                    return new NFe();
                case NFCE:
                    return new NFCe();
                case CTE:
                    return new CTe();
                case MDFE:
                    return new MDFe();
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("Modelo sem entidade DFe: " + modelo);
    }

    /**
     * The same rule applies to event classes: there is no fallback, and an unlisted or null model
     * throws.
     */
    public static Class<? extends EventoDFe> getClasseEventoFromModelo(MODELO_ME modelo) {
        if (modelo != null) {
            switch (modelo) {
                case NFE:
                    return EventoNFe.class;
                case NFCE:
                    return EventoNFCe.class;
                case CTE:
                    return EventoCTe.class;
                case MDFE:
                    return EventoMDFe.class;
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("Modelo sem entidade de evento: " + modelo);
    }
}
