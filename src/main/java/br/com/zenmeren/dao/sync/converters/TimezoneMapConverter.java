/*
 * ModelMapper converter that replaces each mapped string with what Timezone.getTimezone returns
 * for the source value.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.util.Timezone;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class TimezoneMapConverter implements Converter<String, String> {

	/**
	 * Holds no state, so one instance can be shared.
	 */
	public static final TimezoneMapConverter INSTANCE = new TimezoneMapConverter();

	@Override
	public String convert(MappingContext<String, String> context) {
		return Timezone.getTimezone(context.getSource());
	}

}
