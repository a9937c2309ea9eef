/*
 * Translates a share log's delivery method into a sharing type. EMAIL maps to EMAIL, and each
 * listed XML deliverer maps to its matching web-service type. A null source, or any delivery
 * method the switch does not list, yields null rather than an exception.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.mail.entidade.ELogCompartilhamento;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class FormaEntregaTipoCompartilhamentoConverter
		implements Converter<ELogCompartilhamento.FORMA_ENTREGA, TIPO_COMPARTILHAMENTO> {

	@Override
	public TIPO_COMPARTILHAMENTO
			convert(MappingContext<ELogCompartilhamento.FORMA_ENTREGA, TIPO_COMPARTILHAMENTO> context) {
		// This check is needed because a switch on a null enum throws NullPointerException.
		if (context.getSource() != null) {
			switch (context.getSource()) {
			case EMAIL:
				return TIPO_COMPARTILHAMENTO.EMAIL;
			case ENTREGADOR_XML_PAO_ACUCAR:
				return TIPO_COMPARTILHAMENTO.WS_PAO_ACUCAR;
			case ENTREGADOR_XML_WALMART:
				return TIPO_COMPARTILHAMENTO.WS_WALMART;
			case ENTREGADOR_XML_VOLKSWAGEN:
				return TIPO_COMPARTILHAMENTO.WS_VOLKSWAGEN;
			case ENTREGADOR_XML_PAMCARY:
				return TIPO_COMPARTILHAMENTO.WS_PAMCARY;
			case ENTREGADOR_XML_LASA:
				return TIPO_COMPARTILHAMENTO.WS_LASA;
			case ENTREGADOR_XML_DOCFINDER:
				return TIPO_COMPARTILHAMENTO.WS_DOCFINDER;
			default:
				break;
			}
		}
		return null;
	}

}
