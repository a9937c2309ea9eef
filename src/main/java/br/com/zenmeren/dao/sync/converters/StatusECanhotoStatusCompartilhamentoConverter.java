/*
 * Translates a canhoto status into a sharing status for ModelMapper mappings: NAO_ENVIADO becomes
 * PENDENTE, and SUCESSO and FALHA map to the constants of the same name.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.StatusEcanhoto;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusECanhotoStatusCompartilhamentoConverter implements Converter<StatusEcanhoto, STATUS_COMPARTILHAMENTO> {

	@Override
	public STATUS_COMPARTILHAMENTO convert(
			MappingContext<StatusEcanhoto, STATUS_COMPARTILHAMENTO> context) {
		if(context.getSource() != null){
			switch (context.getSource()) {
			case NAO_ENVIADO:
				return  STATUS_COMPARTILHAMENTO.PENDENTE;
			case SUCESSO:
				return  STATUS_COMPARTILHAMENTO.SUCESSO;
			case FALHA:
				return  STATUS_COMPARTILHAMENTO.FALHA;
			default:
				break;
			}
		}
		// A null source, and any source constant not listed above, both come back as null.
		return null;
	}

}
