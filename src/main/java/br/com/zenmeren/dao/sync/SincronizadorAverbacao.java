package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.EAverbacao;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;

import org.apache.log4j.Logger;

public class SincronizadorAverbacao extends AbstractSincronizadorCompartilhamentoDFe<EAverbacao> {
	private static final Logger LOG = Logger.getLogger(SincronizadorAverbacao.class);

	@Override
	public CompartilhamentoDFe converter(EAverbacao source) {
		// An averbação is always mapped to a CT-e sharing record, never to another model.
		return mapper.map(source, CompartilhamentoCTe.class);
	}

	/**
	 * Serializa a averbação e adiciona no início o prefixo do modelo CT-e.
	 * 
	 * @param averbacao
	 *            averbação a serializar
	 * @return averbação serializada com prefixo do modelo
	 * @throws Exception
	 */
	@Override
	public String transform(EAverbacao averbacao) throws Exception {
		LOG.trace("serializando ENoovIntegracao em Json");
		// The result is the CT-e model prefix followed by the JSON text, not JSON alone.
		return getPrefixModelo(MODELO_ME.CTE) + super.transform(averbacao);
	}
}
