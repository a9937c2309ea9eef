/*
 * Synchronizes DocumentoCFe without changing its type. converter copies the source into a new
 * DocumentoCFe through the inherited mapper, and desserializar reads JSON with the inherited
 * Jackson mapper. processar returns the object untouched and writes nothing, and transform
 * serializes through the superclass after a trace log.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.model.entidades.cfe.DocumentoCFe;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorCFE extends AbstractSincronizadorDFe<DocumentoCFe, DocumentoCFe> {
	private static final Logger LOG = Logger.getLogger(SincronizadorCFE.class);

	@Override
	public DocumentoCFe converter(DocumentoCFe source) {
		return mapper.map(source, DocumentoCFe.class);
	}

	@Override
	public DocumentoCFe desserializar(String data) throws IOException {
		return jMapper.readValue(data, DocumentoCFe.class);
	}

	@Override
	public DocumentoCFe processar(SyncContext context, DocumentoCFe dest) throws Exception {
		return dest;
	}

	@Override
	public String transform(DocumentoCFe source) throws Exception {
		LOG.trace("serializando DocumentoCFe em Json");
		return super.transform(source);
	}

}
