/*
 * Shared singleton that maps an electronic message to its unique key through ChaveUnicaUtil, using
 * the access key and the message's environment. A null source maps to null. It works like the
 * received-record converter but reads getAmbiente instead of getTipoAmbiente.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.model.support.ChaveUnicaUtil;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class MEChaveAcessoUnicaMapConverter implements Converter<EMensagemEletronicaPojo, String> {

	public static final MEChaveAcessoUnicaMapConverter INSTANCE = new MEChaveAcessoUnicaMapConverter();

	private MEChaveAcessoUnicaMapConverter() {
	}

	@Override
	public String convert(MappingContext<EMensagemEletronicaPojo, String> context) {
		EMensagemEletronicaPojo source = context.getSource();
		return source != null
				? ChaveUnicaUtil.getChaveUnica(source.getChaveAcesso(), source.getAmbiente())
				: null;
	}

}
