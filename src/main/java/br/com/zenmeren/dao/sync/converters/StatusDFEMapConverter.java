/*
 * ModelMapper converter from a document status (STATUS_DOCUMENTO) to STATUS_DFE, one case per
 * listed constant.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.STATUS_DOCUMENTO;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusDFEMapConverter implements Converter<STATUS_DOCUMENTO, STATUS_DFE> {

	@Override
	public STATUS_DFE convert(MappingContext<STATUS_DOCUMENTO, STATUS_DFE> context) {
		STATUS_DFE novoStatus = null;
		if (context.getSource() != null) {
			switch (context.getSource()) {
			case NAO_CONSULTADO:
				novoStatus = STATUS_DFE.NAO_CONSULTADO;
				break;
			case FALHA_CONSULTA:
				novoStatus = STATUS_DFE.FALHA_CONSULTA;
				break;
			case NAO_ENCONTRADO:
				novoStatus = STATUS_DFE.NAO_ENCONTRADO;
				break;
			// Target names differ here: AUTORIZADO, CANCELADO and DENEGADO become AUTORIZADA,
			// CANCELADA and DENEGADA.
			case AUTORIZADO:
				novoStatus = STATUS_DFE.AUTORIZADA;
				break;
			case CANCELADO:
				novoStatus = STATUS_DFE.CANCELADA;
				break;
			case DENEGADO:
				novoStatus = STATUS_DFE.DENEGADA;
				break;
			case EM_PROCESSAMENTO_SEFAZ:
				novoStatus = STATUS_DFE.EM_PROCESSAMENTO_SEFAZ;
				break;
			// REJEITADA maps to CONSULTA_REJEITADA, not a same-named constant.
			case REJEITADA:
				novoStatus = STATUS_DFE.CONSULTA_REJEITADA;
				break;
			case CHAVE_ACESSO_INVALIDA:
				novoStatus = STATUS_DFE.CHAVE_ACESSO_INVALIDA;
				break;
			// Unlisted constants yield null, the same as a null source, so callers must accept a
			// null STATUS_DFE.
			default:
				novoStatus = null;
				break;
			}
		}
		return novoStatus;
	}

}
