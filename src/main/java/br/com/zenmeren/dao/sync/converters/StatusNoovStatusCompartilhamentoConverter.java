/*
 * Translates a send status into a sharing status for ModelMapper: NAO_ENVIADO becomes PENDENTE,
 * while SUCESSO and FALHA keep their names.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.STATUS_NOOV;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusNoovStatusCompartilhamentoConverter
	implements Converter<STATUS_NOOV, STATUS_COMPARTILHAMENTO> {

	@Override
	public STATUS_COMPARTILHAMENTO convert(MappingContext<STATUS_NOOV, STATUS_COMPARTILHAMENTO> context) {			
		if (context.getSource() == null)
			return null;
				
		switch (context.getSource()) {	
			case NAO_ENVIADO: return STATUS_COMPARTILHAMENTO.PENDENTE;
			case SUCESSO: return STATUS_COMPARTILHAMENTO.SUCESSO;
			case FALHA: return STATUS_COMPARTILHAMENTO.FALHA;		
		}
		
		// Any status outside the three cases above maps to null, the same result as a null source.
		return null;
	}

}
