/*
 * ModelMapper converter from MODELO_ME to the Integer parsed from its getCodigoModelo string.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class ModeloMeMapConverter implements Converter<MODELO_ME, Integer> {

	@Override
	public Integer convert(MappingContext<MODELO_ME, Integer> context) {
		if (context.getSource() != null) {
			// Throws NumberFormatException when the model code string is not a decimal integer.
			return Integer.parseInt(context.getSource().getCodigoModelo());
		} else {
			return null;
		}
	}

}
