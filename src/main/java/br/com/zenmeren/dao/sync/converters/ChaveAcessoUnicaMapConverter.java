/*
 * Maps a received record to the unique key that ChaveUnicaUtil builds from its access key and
 * environment type. A null source maps to null without calling the utility.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.model.support.ChaveUnicaUtil;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class ChaveAcessoUnicaMapConverter implements Converter<EMeRecebida, String>{

	@Override
	public String convert(MappingContext<EMeRecebida, String> context) {
		EMeRecebida source = context.getSource();
		return source != null ? ChaveUnicaUtil.getChaveUnica(source.getChaveAcesso(), source.getTipoAmbiente()) : null;
	}

}
