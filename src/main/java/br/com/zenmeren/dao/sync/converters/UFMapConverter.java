/*
 * ModelMapper converter that maps a UF to the Integer from its getCodIbge, so a state is stored as
 * its numeric code.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.util.UF;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class UFMapConverter implements Converter<UF, Integer> {

    @Override
    public Integer convert(MappingContext<UF, Integer> context) {
        // A null UF yields null instead of a code.
        return (context.getSource() != null ?
                context.getSource().getCodIbge() : null);
    }
}
