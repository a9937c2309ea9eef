/*
 * Maps MDFe batch records to DocumentoMDFe, serializes them to plain JSON and reads them back.
 * processar then hands each document to NDocumentoDFeSinc inside a transaction, under a lock keyed
 * on the DFe's unique key.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NDocumentoDFeSinc;
import br.com.zenmeren.me.entidade.EMDFeLoteMDFe;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.mdfe.ConteudoCustomizadoMDFe;
import br.com.zenmeren.model.entidades.mdfe.DocumentoMDFe;
import br.com.zenmeren.model.entidades.mdfe.MDFe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorEMDFeLoteMDFe extends AbstractSincronizadorDFe<EMDFeLoteMDFe, DocumentoDFe<? extends DFe>> {

	private static final Logger LOG = Logger.getLogger(SincronizadorEMDFeLoteMDFe.class);

	private NDocumentoDFeSinc getNegocio() {
		// The business object is fetched from the factory on every call, not kept in a field.
		return FactoryUtil.getFactory().get(NDocumentoDFeSinc.class);
	}

	/**
	 * converter is synchronized, so conversions through one instance run one at a time. The XML
	 * binding is switched on before mapping and switched off in finally, even when mapping throws.
	 */
	@Override
	public synchronized DocumentoDFe<? extends DFe> converter(final EMDFeLoteMDFe source) {

		try {
			this.ligarAoXml(source, true);
			return mapper.map(source, DocumentoMDFe.class);
		}
		finally {
			this.ligarAoXml(source, false);
		}
	}

	@Override
	public DocumentoDFe<? extends DFe> desserializar(String data) throws IOException {

	  // No type prefix is expected here; a new module and mapper copy are built per call, with
	  // abstract types resolved to the MDFe classes.
	  SimpleModule module = new SimpleModule("mdfe");
		module.addAbstractTypeMapping(IDFe.class, MDFe.class);
		module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoMDFe.class);

		ObjectMapper jMapper = this.jMapper.copy().registerModule(module);
		return jMapper.readValue(data, DocumentoMDFe.class);
	}

	@Override
	public DocumentoDFe<? extends DFe> processar(SyncContext context, final DocumentoDFe<? extends DFe> doc) throws Exception {

		EntityManager emanager = context.emanager;

		LOG.trace("processando documentoDFe oriundo de DocumentoMDFe");
		String lockKey = obtemChaveUnicaLock(doc.getDFe());
		boolean sucesso = false;

		lockManager.lock(lockKey);
		EntityTransaction transaction = null;

		try {
			transaction = beginTransaction(emanager);
			// The document is persisted by NDocumentoDFeSinc; sucesso is set only after the flush,
			// so a failure closes the transaction with false.
			DocumentoDFe<DFe> result = this.getNegocio().processar(context, (DocumentoDFe<DFe>) doc);

			// Envia as alteracoes pendentes ao banco antes de fechar a transacao.
			emanager.flush();
			sucesso = true;

			return result;
		}
		finally {
			closeTransaction(transaction, sucesso);
			lockManager.unlock(lockKey);
		}
	}

	@Override
	public String transform(final EMDFeLoteMDFe source) throws Exception {

		LOG.trace("serializando EMDFeLoteMDFe em Json");
		return super.transform(source);
	}

	private void ligarAoXml(final EMDFeLoteMDFe source, boolean ligar) {

		// A null message skips the toggle.
		if (source.getMensagemEletronica() != null)
			source.getMensagemEletronica().ligarAoXml(ligar);
	}
}
