package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

/**
 * <p>Converte o tipo de ambiente para inteiro.</p>
 * 
 * <p>Este conversor recebe um tipo de ambiente e converte para seu valor inteiro,
 * caso não seja nulo. Caso esteja nulo, retornar nulo.</p> 
 *
 */
public class TipoAmbienteMapConverter implements Converter<TIPO_AMBIENTE, Integer> {

	@Override
	public Integer convert(MappingContext<TIPO_AMBIENTE, Integer> context) {
		// A null environment stays null instead of taking a default. Otherwise the result is the
		// enum's own getValue().
		return context.getSource() != null? context.getSource().getValue() : null;
	}
	
}
