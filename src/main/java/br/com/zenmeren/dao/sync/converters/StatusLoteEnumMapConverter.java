/*
 * Copies a batch status from the ELotePojo enum into the dfeholder enum of the same constant
 * names. The ModelMapper entry point only unwraps the context source and hands it to a static
 * method, so code outside a mapping can run the same translation directly. Null input yields null.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.me.entidade.ELotePojo.STATUS_LOTE;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusLoteEnumMapConverter implements Converter<STATUS_LOTE, br.com.zenmeren.dfeholder.enums.STATUS_LOTE> {

	@Override
	public br.com.zenmeren.dfeholder.enums.STATUS_LOTE convert(
			MappingContext<STATUS_LOTE, br.com.zenmeren.dfeholder.enums.STATUS_LOTE> context) {

		// Delegating here keeps one switch as the single place where constants are paired.
		return convert(context.getSource());
	}
	
	/**
	 * Static and final, so callers can write StatusLoteEnumMapConverter.convert(status) without
	 * creating a converter or building a MappingContext.
	 */
	public static final br.com.zenmeren.dfeholder.enums.STATUS_LOTE convert(STATUS_LOTE statusSource){
		// Stays null when the source is null, or when its constant has no case below.
		br.com.zenmeren.dfeholder.enums.STATUS_LOTE result = null;
		
		if(statusSource != null){
			// Every case pairs a source constant with the target constant spelled the same way,
			// for example LOTE_PROCESSADO to LOTE_PROCESSADO. A constant added to the source enum
			// needs a matching case here. Without one it maps to null, since the switch has no
			// default.
			switch (statusSource) {
			case AGUARDANDO_ENVIO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.AGUARDANDO_ENVIO;
				break;
			case AGUARDANDO_RETORNO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.AGUARDANDO_RETORNO;
				break;
			case FALHA_COMUN_ENVIO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.FALHA_COMUN_ENVIO;
				break;
			case FALHA_COMUN_RETORNO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.FALHA_COMUN_RETORNO;
				break;
			case LOTE_NAO_TRANSMITIDO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.LOTE_NAO_TRANSMITIDO;
				break;
			case LOTE_PROCESSADO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.LOTE_PROCESSADO;
				break;
			case LOTE_RECEBIDO:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.LOTE_RECEBIDO;
				break;
			case REJEICAO_ENVIO_MOMENTANEA:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.REJEICAO_ENVIO_MOMENTANEA;
				break;
			case REJEICAO_ENVIO_PERMANENTE:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.REJEICAO_ENVIO_PERMANENTE;
				break;
			case REJEICAO_RETORNO_MOMENTANEA:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.REJEICAO_RETORNO_MOMENTANEA;
				break;
			case REJEICAO_RETORNO_PERMANENTE:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.REJEICAO_RETORNO_PERMANENTE;
				break;
			case FALHA_TRANSMISSAO: 
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.FALHA_TRANSMISSAO;
				break;
			case FALHA_COMUNICACAO_HYSTRIX:
				result = br.com.zenmeren.dfeholder.enums.STATUS_LOTE.FALHA_COMUNICACAO_HYSTRIX;
				break;
			}
		}

		return result;
	}
	
	

}
