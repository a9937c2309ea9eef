package br.com.zenmeren.dao.sync.conditions;

import br.com.zenmeren.recebe.entidade.EMeRecebida;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Se o registro for valido então atualiza o digestValue (DFE) passando a
 * informação da MERecebida.
 */
public class StatusArquivoValido implements Converter<EMeRecebida, String> {

	public static final Logger LOG = LoggerFactory.getLogger(StatusArquivoValido.class);

	@Override
	public String convert(MappingContext<EMeRecebida, String> context) {
		//
		// source é a MERecebida de onde vem o digestValue.
		//
		EMeRecebida source = context.getSource();

		// Valor atual ou ja preenchido do digestValue da DFE
		String destination = context.getDestination();

		// A null source or a null status counts as not valid, so the destination is kept.
		boolean isValido = source != null && source.getStatusArquivoAutorizacao() != null && 
				source.getStatusArquivoAutorizacao().isValido();
		
		String sourceDigestValue = source != null ? source.getDigestValue() :  "";

		// When valid, the source digestValue is returned even if it is null, and it replaces the
		// current value.
		if (isValido) {
			LOG.debug("Status do arquivo é valido, vou preencher o DFE com o digestValue da MERecebida: {}", sourceDigestValue);
			return sourceDigestValue;
		}

		LOG.debug("Status do arquivo não é valido, vou manter o digestValue do DFE: {}", destination);
		// May be null when the destination had no digestValue yet.
		return destination;
	}
}
