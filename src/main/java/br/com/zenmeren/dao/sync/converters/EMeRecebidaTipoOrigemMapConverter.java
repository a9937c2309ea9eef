/*
 * Classifies where a received record came from by mapping its authorization-file origin to a
 * TIPO_ORIGEM value. Several origins share a result: EMAIL and PDES give OOBJ_RECEBE; MANUAL,
 * UP_PUBLICO and EMISSAO_PAINEL give OOBJ_PAINEL; both import origins give OOBJ_IMPORTA.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class EMeRecebidaTipoOrigemMapConverter implements Converter<EMeRecebida, TIPO_ORIGEM> {

	@Override
	public TIPO_ORIGEM convert(MappingContext<EMeRecebida, TIPO_ORIGEM> context) {
		// Default for a null source, for origin values the switch does not list, and for records
		// with neither an origin nor an entry timestamp.
		TIPO_ORIGEM tipo = TIPO_ORIGEM.NAO_IDENTIFICADO;
		if (context.getSource() != null && context.getSource().getOrigemArquivoAutorizacao() != null) {
			switch (context.getSource().getOrigemArquivoAutorizacao()) {

			case EMAIL:
				tipo = TIPO_ORIGEM.OOBJ_RECEBE;
				break;
			case MANUAL:
				tipo = TIPO_ORIGEM.OOBJ_PAINEL;
				break;
			case PDES:
				tipo = TIPO_ORIGEM.OOBJ_RECEBE;
				break;
			case UP_PUBLICO:
				tipo = TIPO_ORIGEM.OOBJ_PAINEL;
				break;
			case IMPORTACAO_PERIFERICO:
				tipo = TIPO_ORIGEM.OOBJ_IMPORTA;
				break;
			case DOWNLOAD_SEFAZ:
				tipo = TIPO_ORIGEM.OOBJ_MDE;
				break;
			case IMPORTA_ME:
				tipo = TIPO_ORIGEM.OOBJ_IMPORTA;
				break;
			case EMISSAO_MOTOR:
				tipo = TIPO_ORIGEM.OOBJ_MOTOR;
				break;
			case EMISSAO_PAINEL:
				tipo = TIPO_ORIGEM.OOBJ_PAINEL;
				break;
			default:
				break;
			}
		} else if (context.getSource() != null && context.getSource().getDataHoraEntrada() != null) {
				tipo = TIPO_ORIGEM.REGISTRO_ENTRADA;
		}
		return tipo;
	}
}
