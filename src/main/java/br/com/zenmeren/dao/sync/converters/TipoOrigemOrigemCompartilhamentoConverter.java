/*
 * ModelMapper converter from a TIPO_ORIGEM source to an ORIGEM_COMPARTILHAMENTO target. It
 * switches on the source constant and returns the matching target constant, with some sources
 * collapsed into one target value.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class TipoOrigemOrigemCompartilhamentoConverter implements Converter<TIPO_ORIGEM, ORIGEM_COMPARTILHAMENTO> {

    @Override
    public ORIGEM_COMPARTILHAMENTO convert(MappingContext<TIPO_ORIGEM, ORIGEM_COMPARTILHAMENTO> context) {
        // Stays null for a null source and for any TIPO_ORIGEM constant the switch does not list,
        // because there is no default branch.
        ORIGEM_COMPARTILHAMENTO result = null;

        if (context.getSource() != null) {
            switch (context.getSource()) {
                // All seven source values in this group share NAO_IDENTIFICADO as their target.
                case NAO_IDENTIFICADO:
                case OOBJ_IMPORTA:
                case REGISTRO_ENTRADA:
                case CONSULTA_SEFAZ:
                case ROBO_PORTAL_SAT:
                case OOBJ_MAILER:
                case OOBJ_API_REST:
                    result = ORIGEM_COMPARTILHAMENTO.NAO_IDENTIFICADO;
                    break;
                case OOBJ_RECEBE:
                    result = ORIGEM_COMPARTILHAMENTO.OOBJ_RECEBE;
                    break;
                case OOBJ_MOTOR:
                    result = ORIGEM_COMPARTILHAMENTO.OOBJ_MOTOR;
                    break;
                case OOBJ_PAINEL:
                    result = ORIGEM_COMPARTILHAMENTO.OOBJ_PAINEL;
                    break;
                case OOBJ_MDE:
                    result = ORIGEM_COMPARTILHAMENTO.OOBJ_MDE;
                    break;
                // This source is renamed to ENTREGA_PERIFERICO instead of keeping a same-named
                // target.
                case OOBJ_DFE_CLIENT:
                    result = ORIGEM_COMPARTILHAMENTO.ENTREGA_PERIFERICO;
            }

        }
        return result;
    }

}
