/*
 * ModelMapper converter that maps a file origin (ORIGEM_ARQUIVO) to the coarser TIPO_ORIGEM, where
 * several origins share one target.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.ORIGEM_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class OrigemArquivoTipoOrigemMapConverter implements
        Converter<ORIGEM_ARQUIVO, TIPO_ORIGEM> {

    @Override
    public TIPO_ORIGEM convert(
            MappingContext<ORIGEM_ARQUIVO, TIPO_ORIGEM> context) {
        // Starting from NAO_IDENTIFICADO means a null source, or any constant without a case
        // below, yields NAO_IDENTIFICADO rather than null.
        TIPO_ORIGEM result = TIPO_ORIGEM.NAO_IDENTIFICADO;
        if (context.getSource() != null) {
            switch (context.getSource()) {
            // EMAIL and PDES both map to OOBJ_RECEBE.
            case EMAIL:
                result = TIPO_ORIGEM.OOBJ_RECEBE;
                break;
            // MANUAL, UP_PUBLICO and EMISSAO_PAINEL all map to OOBJ_PAINEL.
            case MANUAL:
                result = TIPO_ORIGEM.OOBJ_PAINEL;
                break;
            case PDES:
                result = TIPO_ORIGEM.OOBJ_RECEBE;
                break;
            case UP_PUBLICO:
                result = TIPO_ORIGEM.OOBJ_PAINEL;
                break;
            // IMPORTACAO_PERIFERICO and IMPORTA_ME both map to OOBJ_IMPORTA.
            case IMPORTACAO_PERIFERICO:
                result = TIPO_ORIGEM.OOBJ_IMPORTA;
                break;
            case DOWNLOAD_SEFAZ:
                result = TIPO_ORIGEM.OOBJ_MDE;
                break;
            case IMPORTA_ME:
                result = TIPO_ORIGEM.OOBJ_IMPORTA;
                break;
            case EMISSAO_MOTOR:
                result = TIPO_ORIGEM.OOBJ_MOTOR;
                break;
			case EMISSAO_PAINEL:
				result = TIPO_ORIGEM.OOBJ_PAINEL;
				break;
			default:
				break;
            }
        }
        return result;
    }

}
