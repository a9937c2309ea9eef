/*
 * Passes an Integer through unchanged, and substitutes the value given at construction when the
 * source is null.
 */
package br.com.zenmeren.dao.sync.converters;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class DefaultIntegerMapConverter implements Converter<Integer, Integer>{

	/**
	 * Returned only for null sources. If it is itself null, the converter is a plain pass-through.
	 */
	private Integer defaultValue; 

	public DefaultIntegerMapConverter(Integer defaultValue) {
		super();
		this.defaultValue = defaultValue;
	}

	@Override
	public Integer convert(MappingContext<Integer, Integer> context) {
		if(context.getSource()!=null) {
			return context.getSource();
		}
		return defaultValue;
	}

}
