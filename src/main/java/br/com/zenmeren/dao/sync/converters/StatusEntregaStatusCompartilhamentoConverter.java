/*
 * Converts a delivery-history status into the numeric code of a sharing status, so the mapped
 * field holds the code returned by getCodigo rather than the enum constant.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_COMPARTILHAMENTO;
import br.com.zenmeren.me.entidade.EHistoricoEntrega.StatusEntrega;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusEntregaStatusCompartilhamentoConverter implements Converter<StatusEntrega, Integer> {

	/**
	 * A shared instance that callers can register or reuse; the class keeps no fields, so one
	 * object serves every mapping.
	 */
	public static final StatusEntregaStatusCompartilhamentoConverter INSTANCE = new StatusEntregaStatusCompartilhamentoConverter();

	
	@Override
	public Integer convert(MappingContext<StatusEntrega, Integer> context) {
		if(context.getSource() != null){
			switch (context.getSource()) {
			case SUCESSO:
				return STATUS_COMPARTILHAMENTO.SUCESSO.getCodigo();
			case FALHA:
				return STATUS_COMPARTILHAMENTO.FALHA.getCodigo();

			default:
				break;
			}
		}
		// Null input and any status other than SUCESSO or FALHA fall through to the PENDENTE code,
		// rather than null as in the sibling converters.
		return STATUS_COMPARTILHAMENTO.PENDENTE.getCodigo();
	}

}
