/*
 * Maps an electronic-message batch status onto a print status during ModelMapper conversions,
 * collapsing the four IMPRESSA variants into IMPRESSO and carrying the other print states across
 * one to one.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.StatusImpressao;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusMEStatusImpressaoMapConverter
	implements Converter<ELoteMensagemEletronicaPojo.STATUS_ME, StatusImpressao> {

	/**
	 * The converter holds no state, so this one instance can be shared by every mapping that needs
	 * it.
	 */
	public static final StatusMEStatusImpressaoMapConverter INSTANCE = new StatusMEStatusImpressaoMapConverter();

	@Override
	public StatusImpressao convert(MappingContext<ELoteMensagemEletronicaPojo.STATUS_ME, StatusImpressao> context) {
		// A null source is treated like any unhandled status, so both come out as NAO_SOLICITADO.
		if (context.getSource() == null) {
			return StatusImpressao.NAO_SOLICITADO;
		}
		switch (context.getSource()) {
		case IMPRESSA:
		case IMPRESSA_FS:
		case IMPRESSA_EPC:
		case IMPRESSA_OFF:
			return StatusImpressao.IMPRESSO;
		case REIMPRESSA:
			return StatusImpressao.REIMPRESSO;
		case FALHA_IMPRESSAO:
			return StatusImpressao.FALHA_IMPRESSAO;
		case IMPRESSAO_SOLICITADA:
			return StatusImpressao.IMPRESSAO_SOLICITADA;
		}
		
		return StatusImpressao.NAO_SOLICITADO;	
	}

}
