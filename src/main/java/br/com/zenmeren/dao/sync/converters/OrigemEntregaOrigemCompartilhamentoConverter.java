/*
 * ModelMapper converter from a delivery origin (ORIGEM_ENTREGA) to the integer code of the
 * matching ORIGEM_COMPARTILHAMENTO, also exposed as a shared INSTANCE.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.recebe.entidade.ORIGEM_ENTREGA;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class OrigemEntregaOrigemCompartilhamentoConverter implements Converter<ORIGEM_ENTREGA, Integer> {

	/**
	 * The converter has no fields, so this one object can be reused across mappings.
	 */
	public static final OrigemEntregaOrigemCompartilhamentoConverter INSTANCE = new OrigemEntregaOrigemCompartilhamentoConverter();
	
	@Override
	public Integer convert(MappingContext<ORIGEM_ENTREGA, Integer> mappingContext) {
		// A null source returns the same OOBJ_MOTOR code as the default branch, so a missing
		// origin is not turned into a null result here.
		if (mappingContext.getSource() == null) {
			return ORIGEM_COMPARTILHAMENTO.OOBJ_MOTOR.getCodigo();
		}
		switch (mappingContext.getSource()) {
		case ENVIO_FTP:
			return ORIGEM_COMPARTILHAMENTO.ENVIO_FTP.getCodigo();
		case ENTREGA_PERIFERICO:
			return ORIGEM_COMPARTILHAMENTO.ENTREGA_PERIFERICO.getCodigo();
		case RECEBE:
			return ORIGEM_COMPARTILHAMENTO.OOBJ_RECEBE.getCodigo();
		default:
			return ORIGEM_COMPARTILHAMENTO.OOBJ_MOTOR.getCodigo();
		}
	}

}
