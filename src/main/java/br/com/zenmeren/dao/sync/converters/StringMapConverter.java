package br.com.zenmeren.dao.sync.converters;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

/**
 * <p>
 * Este conversor efetua funções correção de inconsistências dos dados de texto.
 * </p>
 * 
 * <h2>Limitação tamanho do texto</h2>
 * 
 * <p>
 * Quando um tamanho máximo positivo é informado, o texto é truncado para esse tamanho.
 * </p>
 * 
 * <h2>Texto nulo</h2>
 * 
 * <p>
 * Quando o texto de origem é nulo, é utilizado o valor padrão informado.
 * </p>
 * 
 */
public class StringMapConverter implements Converter<String, String> {

	private final String defaultValue;
	private final int maxLength;

	public StringMapConverter(String defaultValue) {
		this.defaultValue = defaultValue;
		this.maxLength = -1;
	}

	public StringMapConverter(int maxLength) {
		this.defaultValue = null;
		this.maxLength = maxLength;
	}

	public StringMapConverter(String defaultValue, int maxLength) {
		this.defaultValue = defaultValue;
		this.maxLength = maxLength;
	}

	@Override
	public String convert(MappingContext<String, String> context) {
		// A null source takes defaultValue, which is null when built with the length-only
		// constructor.
		String value = StringUtils.defaultString(context.getSource(), defaultValue);
		// Zero or negative maxLength disables truncation; the String-only constructor uses -1. The
		// default value is truncated too, e.g. maxLength 3 turns "abcdef" into "abc". A null value
		// stays null.
		if (maxLength > 0)
			return StringUtils.left(value, maxLength);
		return value;
	}

}
