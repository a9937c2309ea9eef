/*
 * Translates an electronic-message batch status into the DFe status enum for ModelMapper,
 * collapsing many source variants into fewer target values and returning null when no mapping
 * applies.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusMEStatusDFeMapConverter implements Converter<ELoteMensagemEletronicaPojo.STATUS_ME, STATUS_DFE> {
	/**
	 * Shared stateless instance; the private constructor means callers register this object with
	 * ModelMapper instead of creating their own.
	 */
	public static final StatusMEStatusDFeMapConverter INSTANCE = new StatusMEStatusDFeMapConverter();
	
	private StatusMEStatusDFeMapConverter() { }
	
	@Override
	public STATUS_DFE convert(MappingContext<ELoteMensagemEletronicaPojo.STATUS_ME, STATUS_DFE> context) {
		// Guards the switch, which would throw NullPointerException on a null enum; a null source
		// maps to null.
		if (context.getSource() != null) {
			switch (context.getSource()) {
				case AUTORIZADA:
				case AUTORIZADA_FS:
				case AUTORIZADA_SUBS:
				case AUTORIZADA_OFF:
				case AUTORIZADA_EPC:
				// Plain printed, reprinted and failed-print states still count as AUTORIZADA.
				case IMPRESSA:
				case REIMPRESSA:
				case FALHA_IMPRESSAO:
					return STATUS_DFE.AUTORIZADA;
				case CANCELADA:
					return STATUS_DFE.CANCELADA;
				// Unlike plain IMPRESSA, these print variants and a pending print request map to
				// NAO_PROCESSADA.
				case IMPRESSA_FS:
				case IMPRESSA_EPC:
				case IMPRESSA_OFF:
				case IMPRESSAO_SOLICITADA:
					return STATUS_DFE.NAO_PROCESSADA;
				case DENEGADA:
					return STATUS_DFE.DENEGADA;
				case INUTILIZADA:
					return STATUS_DFE.INUTILIZADA;
				case REJEITADA:
				case REJEITADA_FS:
				case REJEITADA_EPC:
				case REJEITADA_OFF:
				case REJEITADA_LIMITE_SEGURANCA:
				case REJEITADA_LIMITE_MAXIMO:
					return STATUS_DFE.REJEITADA;
				case NAO_PROCESSADA:
					return STATUS_DFE.NAO_PROCESSADA;
				case PROCESSAMENTO_INTERROMPIDO:
					return STATUS_DFE.PROCESSAMENTO_INTERROMPIDO;
				case ENCERRADA:
					return STATUS_DFE.ENCERRADA;
				case SUBSTITUIDA:
					return STATUS_DFE.SUBSTITUIDA;
				
				// Any source constant not listed above also yields null.
				default: return null;	
			}
		}
		
		return null;
	}

}
