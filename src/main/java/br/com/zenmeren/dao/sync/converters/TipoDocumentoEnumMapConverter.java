/*
 * Translates a document-type constant from the reader package's TIPO_DOCUMENTO enum into the
 * identically named enum of the dfeholder package, as a ModelMapper converter. ModelMapper calls
 * convert with a mapping context, and the method reads only its source value, picking the target
 * constant through a single switch. Several source constants collapse onto one target:
 * request-style CANC_, INUT_ and event constants land on their PROC_ counterparts. A null source,
 * or a constant without a case, yields null.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

/**
 * Holds no state, so one instance can be registered once and reused for every mapping between the
 * two enum types.
 */
public class TipoDocumentoEnumMapConverter implements Converter<TIPO_DOCUMENTO, br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO> {
    @Override
    public br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO convert(MappingContext<TIPO_DOCUMENTO, br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO> mappingContext) {
        // Stays null unless a case assigns it, so any source constant not named below comes out as
        // null rather than raising an error.
        br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO result = null;
        // Needed because a switch on a null enum reference throws NullPointerException; a null
        // source instead returns null.
        if (mappingContext.getSource() != null) {
            switch(mappingContext.getSource()) {
                case PROC_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_NFE;
                    break;
                case PROC_CANC_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFE;
                    break;
                case PROC_INUT_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFE;
                    break;
                // ENVI_ constants keep their ENVI_ form, unlike the CANC_ and INUT_ constants
                // below, which are mapped to their PROC_ forms.
                case ENVI_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.ENVI_NFE;
                    break;
                // For example, a CANC_NFE source produces PROC_CANC_NFE, the same target that
                // PROC_CANC_NFE itself produces.
                case CANC_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFE;
                    break;
                case INUT_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFE;
                    break;
                case NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.NFE;
                    break;
                // Both ENVI_EVENTO_NFE and PROC_EVENTO_NFE map to PROC_EVENTO_NFE, so the target
                // cannot tell the two apart.
                case ENVI_EVENTO_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_NFE;
                    break;
                case PROC_EVENTO_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_NFE;
                    break;
                // The NFCE cases repeat the NFE pattern: PROC_, ENVI_ and plain constants map to
                // the same name, while CANC_, INUT_ and event constants map to PROC_ forms.
                case PROC_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_NFCE;
                    break;
                case PROC_CANC_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFCE;
                    break;
                case PROC_INUT_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFCE;
                    break;
                case ENVI_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.ENVI_NFCE;
                    break;
                case CANC_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFCE;
                    break;
                case INUT_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFCE;
                    break;
                case NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.NFCE;
                    break;
                case ENVI_EVENTO_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_NFCE;
                    break;
                case PROC_EVENTO_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_NFCE;
                    break;
                // The CTE cases follow the same scheme, with EVENTO_CTE as the event constant that
                // becomes PROC_EVENTO_CTE.
                case PROC_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CTE;
                    break;
                case PROC_CANC_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_CTE;
                    break;
                case PROC_INUT_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_CTE;
                    break;
                case ENVI_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.ENVI_CTE;
                    break;
                case CANC_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_CTE;
                    break;
                case INUT_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_CTE;
                    break;
                case CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.CTE;
                    break;
                case EVENTO_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_CTE;
                    break;
                case PROC_EVENTO_CTE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_CTE;
                    break;
                // Only PROC_, ENVI_, plain and event constants are handled for MDFE; no cancel or
                // inutilization case appears here.
                case PROC_MDFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_MDFE;
                    break;
                case ENVI_MDFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.ENVI_MDFE;
                    break;
                case MDFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.MDFE;
                    break;
                case EVENTO_MDFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_MDFE;
                    break;
                case PROC_EVENTO_MDFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_MDFE;
                    break;
                // The OOBJ_ constants all map to PROC_ targets, including OOBJ_ENVI_NFE, which
                // becomes PROC_NFE rather than ENVI_NFE.
                case OOBJ_ENVI_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_NFE;
                    break;
                case OOBJ_CANC_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFE;
                    break;
                case OOBJ_INUT_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFE;
                    break;
                // The NFCE variants follow the same rule, for example OOBJ_CANC_NFCE gives
                // PROC_CANC_NFCE.
                case OOBJ_ENVI_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_NFCE;
                    break;
                case OOBJ_CANC_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFCE;
                    break;
                case OOBJ_INUT_NFCE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFCE;
                    break;
                // Returns right away instead of assigning and breaking; the caller gets the same
                // value either way, ENVI_NFE.
                case TXTSP_ENVI_NFE:
                    return br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.ENVI_NFE;
                case TXTSP_CANC_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_CANC_NFE;
                    break;
                case TXTSP_INUT_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_INUT_NFE;
                    break;
                // The remaining TXTSP_ constants map to PROC_ targets, like the CANC_, INUT_ and
                // event cases above.
                case TXTSP_EVENTO_NFE:
                    result = br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO.PROC_EVENTO_NFE;
                    break;
            }
        }
        // Reached after every case that breaks and also when no case matched, which is how
        // unlisted constants end up null.
        return result;
    }
}
