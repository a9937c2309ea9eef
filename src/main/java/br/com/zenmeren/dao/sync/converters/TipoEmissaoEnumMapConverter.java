/*
 * ModelMapper converter that turns a TIPO_EMISSAO source into the Integer its getValue returns, so
 * the field can be stored as a number.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class TipoEmissaoEnumMapConverter implements Converter<TIPO_EMISSAO, Integer> {

    @Override
    public Integer convert(MappingContext<TIPO_EMISSAO, Integer> context) {
        // A null source maps to null rather than failing.
        if (context.getSource() != null)
            return context.getSource().getValue();
        else
            return null;
    }

}
