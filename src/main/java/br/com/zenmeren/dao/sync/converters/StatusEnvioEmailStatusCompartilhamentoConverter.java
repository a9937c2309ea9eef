/*
 * Maps an email-send status onto a sharing status for ModelMapper. FALHOU becomes FALHA and
 * ENVIO_OK becomes SUCESSO, using identity comparison of the enum constants.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_COMPARTILHAMENTO;
import br.com.zenmeren.mail.entidade.ELogCompartilhamento.STATUS_ENVIO_EMAIL;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusEnvioEmailStatusCompartilhamentoConverter implements Converter<STATUS_ENVIO_EMAIL, STATUS_COMPARTILHAMENTO> {

	@Override
	public STATUS_COMPARTILHAMENTO convert(
			MappingContext<STATUS_ENVIO_EMAIL, STATUS_COMPARTILHAMENTO> context) {
		if(context.getSource() != null){
			STATUS_ENVIO_EMAIL source = context.getSource();
			if(source == STATUS_ENVIO_EMAIL.FALHOU)
				return STATUS_COMPARTILHAMENTO.FALHA;
			else if (source == STATUS_ENVIO_EMAIL.ENVIO_OK)
				return STATUS_COMPARTILHAMENTO.SUCESSO;
		}
		// Reached for a null source and for any email status other than the two checked, leaving
		// the target unset as null.
		return null;
	}

}
