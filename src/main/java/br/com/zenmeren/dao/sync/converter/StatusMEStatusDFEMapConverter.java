/*
 * Translates an ME status into the coarser DFE status for ModelMapper, folding print, contingency
 * and substitution variants into a base outcome. A null source, or a constant not listed in the
 * switch, yields null.
 */
package br.com.zenmeren.dao.sync.converter;

import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo.STATUS_ME;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

/**
 * Converte de: br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo.STATUS_ME Para:
 * br.com.zenmeren.dfeholder.enums.STATUS_DFE
 */
public class StatusMEStatusDFEMapConverter implements Converter<STATUS_ME, STATUS_DFE> {

	@Override
	public STATUS_DFE convert(MappingContext<STATUS_ME, STATUS_DFE> context) {

		// Stays null unless a case below assigns it, which is what the default branch relies on.
		STATUS_DFE result = null;

		if (context.getSource() != null) {
			switch (context.getSource()) {
			case NAO_PROCESSADA:
				result = STATUS_DFE.NAO_PROCESSADA;
				break;
			case AUTORIZADA:
				result = STATUS_DFE.AUTORIZADA;
				break;
			case ENCERRADA:
				result = STATUS_DFE.ENCERRADA;
				break;
			// These print states, including FALHA_IMPRESSAO, collapse to AUTORIZADA rather than a
			// separate DFE status.
			case IMPRESSA:
			case REIMPRESSA:
			case FALHA_IMPRESSAO:
				result = STATUS_DFE.AUTORIZADA;
				break;
			case CANCELADA:
				result = STATUS_DFE.CANCELADA;
				break;
			case DENEGADA:
				result = STATUS_DFE.DENEGADA;
				break;
			case REJEITADA:
			case REJEITADA_LIMITE_SEGURANCA:
			case REJEITADA_LIMITE_MAXIMO:
				result = STATUS_DFE.REJEITADA;
				break;
			case INUTILIZADA:
				result = STATUS_DFE.INUTILIZADA;
				break;
			// Unlike IMPRESSA, these suffixed print states and IMPRESSAO_SOLICITADA map to
			// NAO_PROCESSADA. The suffixed AUTORIZADA and REJEITADA variants below map by their
			// prefix, e.g. REJEITADA_EPC becomes REJEITADA.
			case IMPRESSA_FS:
				result = STATUS_DFE.NAO_PROCESSADA;
				break;
			case IMPRESSA_EPC:
				result = STATUS_DFE.NAO_PROCESSADA;
				break;
			case IMPRESSA_OFF:
				result = STATUS_DFE.NAO_PROCESSADA;
				break;
			case IMPRESSAO_SOLICITADA:
				result = STATUS_DFE.NAO_PROCESSADA;
				break;
			case AUTORIZADA_FS:
				result = STATUS_DFE.AUTORIZADA;
				break;
			case REJEITADA_FS:
				result = STATUS_DFE.REJEITADA;
				break;
			case SUBSTITUIDA:
				result = STATUS_DFE.SUBSTITUIDA;
				break;
			case AUTORIZADA_SUBS:
				result = STATUS_DFE.AUTORIZADA;
				break;
			case AUTORIZADA_EPC:
				result = STATUS_DFE.AUTORIZADA;
				break;
			case REJEITADA_EPC:
				result = STATUS_DFE.REJEITADA;
				break;
			case AUTORIZADA_OFF:
				result = STATUS_DFE.AUTORIZADA;
				break;
			case REJEITADA_OFF:
				result = STATUS_DFE.REJEITADA;
				break;
			case PROCESSAMENTO_INTERROMPIDO:
				result = STATUS_DFE.PROCESSAMENTO_INTERROMPIDO;
				break;
			// Any ME status absent from the cases above reaches here and leaves the result null.
			default:
				break;
			}
		}

		return result;
	}

}
