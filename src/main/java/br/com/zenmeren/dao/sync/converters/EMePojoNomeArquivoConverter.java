/*
 * Derives a file name for an electronic message. It returns the stored input file name when that
 * is not blank, otherwise a name built from the access key. With no source, or neither value set,
 * it returns null.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class EMePojoNomeArquivoConverter implements Converter<EMensagemEletronicaPojo, String>{
	
	public static final EMePojoNomeArquivoConverter INSTANCE = new EMePojoNomeArquivoConverter();
	
	/**
	 * The private constructor means callers use the shared INSTANCE.
	 */
	private EMePojoNomeArquivoConverter() {}

	@Override
	public String convert(MappingContext<EMensagemEletronicaPojo, String> context) {
		if(context.getSource()!=null) {
			EMensagemEletronicaPojo source = context.getSource();
			if(StringUtils.isNotBlank(source.getNomeArquivoEntrada())) {
				return source.getNomeArquivoEntrada();
			} else if(source.getChaveAcesso()!=null) {
				// Example: with a model M and an access key K, the name is LOTE_M_K.xml. Both
				// parts are formatted through toString.
				return String.format("LOTE_%s_%s.xml", source.getChaveAcesso().getModelo(),source.getChaveAcesso());
			}
		}
		return null;
	}

}
