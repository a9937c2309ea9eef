/*
 * Builds a de-duplicated, comma-separated list of recipient emails for an electronic message. It
 * merges the emailDest field with addresses found in a listaEmails element of the custom XML
 * content. Both sources are split, trimmed and cleared of empty entries before going into one set.
 * If nothing remains, the result is null.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class EMensagemEletronicaPojoEmailsDestinatarioConverter implements Converter<EMensagemEletronicaPojo, String>{

	public static final EMensagemEletronicaPojoEmailsDestinatarioConverter INSTANCE = new EMensagemEletronicaPojoEmailsDestinatarioConverter();
	
	/**
	 * Captures the text of the first listaEmails element. The character class stops at the next
	 * '<', so any nested markup ends the match.
	 */
	private static String REGEX_EMAILS = "<listaEmails>([^<]*)</listaEmails>";
	private static Pattern PATTERN_EMAILS = Pattern.compile(REGEX_EMAILS);
	
	@Override
	public String convert(MappingContext<EMensagemEletronicaPojo, String> context) {
		if(context.getSource()!=null) {
			String emailDest = context.getSource().getEmailDest();
			String conteudoCustom = context.getSource().getXmlConteudoCustomizado();
			return montarListaEmails(emailDest, conteudoCustom);
		}
		return null;
	}

	private String montarListaEmails(String emailDest, String conteudoCustom) {
		// The HashSet removes duplicates across both sources but keeps no order, so the order of
		// the joined list is not fixed.
		Set<String> emails = new HashSet<>();
		if(StringUtils.isNotBlank(emailDest)) {
			emails.addAll(splitEmailsAndTrim(emailDest));
		}
		emails.addAll(procuraEmailsCopias(conteudoCustom));
		if(emails.isEmpty()) {
			return null;
		}
		return String.join(",", emails);
	}

	private  Set<String> procuraEmailsCopias(String conteudoCustom) {
		if(StringUtils.isNotBlank(conteudoCustom)) {
			Matcher matcher = PATTERN_EMAILS.matcher(conteudoCustom);
			if(matcher.find()) {
				// Only the first match is used. Addresses here may be separated by commas or
				// semicolons, while emailDest is split on commas only.
				String[] split = matcher.group(1).split(",|;");
				return trimEmails(split);
			}
		}
		return Collections.emptySet();
	}

	private Set<String> splitEmailsAndTrim(String emails) {
		return trimEmails(emails.split(","));
	}

	private Set<String> trimEmails(String[] emails) {
		// Example: " a@x , ,b@y" splits into " a@x ", " " and "b@y". Trimming and dropping the
		// empty entry leave {a@x, b@y}.
		return Arrays.stream(emails).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
	}

}
