/*
 * ModelMapper converter from an access key to an XML file name; a null key maps to null.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.util.IChaveAcesso;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class NomeArquivoMapConverter implements Converter<IChaveAcesso, String> {

	@Override
	public String convert(MappingContext<IChaveAcesso, String> context) {
		if (context.getSource() != null) {
			// Concatenates the model constant's name and the unmasked key, then appends .xml.
			return String.format("%s%s.xml", context.getSource().getModelo()
					.name(), context.getSource().getNoMask());
		} else {
			return null;
		}
	}

}
