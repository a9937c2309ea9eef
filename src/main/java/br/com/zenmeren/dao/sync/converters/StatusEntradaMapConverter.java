/*
 * Maps the entrada status enum onto the dfeholder enum of the same name for ModelMapper. Each
 * recognised constant is picked by a switch, and null or unlisted constants produce null.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.recebe.entidade.STATUS_ENTRADA;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusEntradaMapConverter implements Converter<STATUS_ENTRADA, br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA> {

	@Override
	public br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA convert(
			MappingContext<STATUS_ENTRADA, br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA> context) {

		if (context.getSource() == null) {
			return null;
		}
		switch (context.getSource()) {
		case NAO_REGISTRADA:
			return br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA.NAO_REGISTRADA;
		case REGISTRADA:
			// Target names differ here: REGISTRADA becomes REGISTRADO_COM_DFE, and RECUSADA
			// becomes RECUSADO.
			return br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA.REGISTRADO_COM_DFE;
		case RECUSADA:
			return br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA.RECUSADO;

		default:
			// Any constant added to the source enum later lands here and maps to null until it
			// gets its own case.
			return null;
		}
	}

}
