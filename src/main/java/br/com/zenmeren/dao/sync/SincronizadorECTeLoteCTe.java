/*
 * converter maps an ECTeLoteCTe to DocumentoCTe, and desserializar reads JSON into DocumentoCTe
 * with the abstract DFe types bound to CT-e classes. processar passes the document to
 * NDocumentoDFeSinc inside a transaction, while holding lockManager's lock for the key that
 * obtemChaveUnicaLock derives from its DFe.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.dao.sync.negocio.NDocumentoDFeSinc;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.cte.ConteudoCustomizadoCTe;
import br.com.zenmeren.model.entidades.cte.DocumentoCTe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorECTeLoteCTe extends AbstractSincronizadorDFe<ECTeLoteCTe, DocumentoDFe<? extends DFe>> {
	private static final Logger LOG = Logger.getLogger(SincronizadorECTeLoteCTe.class);

	private NDocumentoDFeSinc getNegocio() {
		return FactoryUtil.getFactory().get(NDocumentoDFeSinc.class);
	}

	@Override
	public synchronized DocumentoDFe<? extends DFe> converter(ECTeLoteCTe source) {
		try {
			ligarAoXml(source, true);
			return mapper.map(source, DocumentoCTe.class);
		} finally {
			ligarAoXml(source, false);
		}
	}

	@Override
	public DocumentoDFe<? extends DFe> desserializar(String data) throws IOException {
		// The bindings go on a copy of jMapper built for each call, leaving the shared jMapper
		// untouched. With them, fields typed IDFe or ConteudoCustomizadoDFe are read as CTe and
		// ConteudoCustomizadoCTe.
		SimpleModule module = new SimpleModule("cte");
		module.addAbstractTypeMapping(IDFe.class, CTe.class);
		module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoCTe.class);
		ObjectMapper jMapper = this.jMapper.copy().registerModule(module);
		return jMapper.readValue(data, DocumentoCTe.class);
	}

	@Override
	public DocumentoDFe<? extends DFe> processar(SyncContext context, DocumentoDFe<? extends DFe> doc) throws Exception {
		EntityManager emanager = context.emanager;
		LOG.trace("processando documentoDFe oriundo de DocumentoNFe");

		String lockKey = obtemChaveUnicaLock(doc.getDFe());
		boolean sucesso = false;
		// Locked before the try, so the finally block unlocks only a lock that is held. The
		// transaction is closed first and receives sucesso, which is true only when processar and
		// flush both returned.
		lockManager.lock(lockKey);
		EntityTransaction transaction = null;
		try {
			transaction = beginTransaction(emanager);
			@SuppressWarnings("unchecked")
			DocumentoDFe<DFe> result = getNegocio().processar(context, (DocumentoDFe<DFe>) doc);
			// Flushing here makes database errors surface inside the try, which leaves sucesso
			// false.
			emanager.flush();
			sucesso = true;
			return result;
		} finally {
			closeTransaction(transaction, sucesso);
			lockManager.unlock(lockKey);
		}
	}

	@Override
	public String transform(ECTeLoteCTe source) throws Exception {
		LOG.trace("serializando ECTeLoteCTe em Json");
		return super.transform(source);
	}

	// Liga ou desliga a mensagem eletrônica ao XML durante a conversão.
	private void ligarAoXml(ECTeLoteCTe source, boolean ligar) {
		if (source.getMensagemEletronica() != null) {
			source.getMensagemEletronica().ligarAoXml(ligar);
		}
	}
}
