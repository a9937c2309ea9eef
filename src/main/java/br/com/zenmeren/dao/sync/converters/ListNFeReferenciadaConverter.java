/*
 * Turns a set of referenced access keys into a list of NFeReferenciada objects, one per key, with
 * only the access key set. A null or empty set maps to null, not to an empty list.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.model.entidades.nfe.NFeReferenciada;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class ListNFeReferenciadaConverter implements Converter<Set<String>, List<NFeReferenciada>> {

	@Override
	public List<NFeReferenciada> convert(MappingContext<Set<String>, List<NFeReferenciada>> context) {
		if (CollectionUtils.isNotEmpty(context.getSource())) {
			List<NFeReferenciada> nfesReferenciadas = new ArrayList<>();
			// List order follows the set's iteration order, which depends on the Set
			// implementation passed in.
			for (String chaveAcessoReferenciada : context.getSource()) {
				NFeReferenciada ref = new NFeReferenciada();
				ref.setChaveAcesso(chaveAcessoReferenciada);
				nfesReferenciadas.add(ref);
			}
			return nfesReferenciadas;
		}
		return null;
	}

}
