/*
 * Maps NFe and NFCe batch records to DocumentoNFe or DocumentoNFCe, serializes them with a model
 * prefix and reads them back by that prefix. processar passes each document to NDocumentoDFeSinc
 * inside a transaction, under a lock keyed on the DFe's unique key. converter switches the
 * message's XML binding on only while mapping.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NDocumentoDFeSinc;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.ENFeLoteNFePojo;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.nfce.ConteudoCustomizadoNFCe;
import br.com.zenmeren.model.entidades.nfce.DocumentoNFCe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.ConteudoCustomizadoNFe;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorENFeLoteNFePojo extends AbstractSincronizadorDFe<ENFeLoteNFePojo, DocumentoDFe<? extends DFe>> {

	private static final Logger LOG = Logger.getLogger(SincronizadorENFeLoteNFePojo.class);

	private NDocumentoDFeSinc getNegocio() {
		return FactoryUtil.getFactory().get(NDocumentoDFeSinc.class);
	}

	@Override
	public synchronized DocumentoDFe<? extends DFe> converter(final ENFeLoteNFePojo source) {

		try {
			this.ligarAoXml(source, true);

			// A missing message or model returns null with a warning. Any model other than NFe is
			// mapped as NFCe.
			if (source.getMensagemEletronica() != null && source.getMensagemEletronica().getModelo() != null) {
				if (source.getMensagemEletronica().getModelo().isNfe()) {
					return mapper.map(source, DocumentoNFe.class);
				}
				else {
					return mapper.map(source, DocumentoNFCe.class);
				}
			}

			LOG.warn("entidade recebida nao possui modelo do lote preenchido, sera descartada");
			return null;
		}
		finally {
			this.ligarAoXml(source, false);
		}
	}

	@Override
	public DocumentoDFe<? extends DFe> desserializar(String data) throws IOException {

		// Input must look like "NFE=>json" or "NFCE=>json". Any other prefix, or text without
		// "=>", throws IllegalArgumentException.
		String type = StringUtils.substringBefore(data, "=>");
		String jsonContent = StringUtils.substringAfter(data, "=>");

		DocumentoDFe<? extends DFe> doc = null;
		LOG.trace("iniciando desserializacao de json");

		switch (type) {
			case "NFE":
			  // Each call builds a new mapper copy whose module resolves the abstract DFe and
			  // custom content types to the concrete classes of the prefixed model.
			  SimpleModule module = new SimpleModule("nfe");
				module.addAbstractTypeMapping(IDFe.class, NFe.class);
				module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoNFe.class);

				ObjectMapper jMapper = this.jMapper.copy().registerModule(module);
				doc = jMapper.readValue(jsonContent, DocumentoNFe.class);
				break;

			case "NFCE":
			  module = new SimpleModule("nfce");
				module.addAbstractTypeMapping(IDFe.class, NFCe.class);
				module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoNFCe.class);

				jMapper = this.jMapper.copy().registerModule(module);
				doc = jMapper.readValue(jsonContent, DocumentoNFCe.class);
				break;
			default:
				throw new IllegalArgumentException(
				    "Formato de mensagem invalido. Formato deve ser '(NFE|NFCE)=>json'");
		}
		LOG.trace("finalizado desserializacao de json");

		return doc;
	}

	@Override
	public DocumentoDFe<? extends DFe> processar(SyncContext context, final DocumentoDFe<? extends DFe> doc) throws Exception {

		EntityManager emanager = context.emanager;

		LOG.trace("processando documentoDFe oriundo de DocumentoNFe");
		// The lock serializes work on the same document. It is released after closeTransaction,
		// which gets false unless the flush succeeded.
		String lockKey = obtemChaveUnicaLock(doc.getDFe());
		boolean sucesso = false;

		lockManager.lock(lockKey);
		EntityTransaction transaction = null;

		try {
			transaction = beginTransaction(emanager);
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
	public String transform(final ENFeLoteNFePojo source) throws Exception {

	  LOG.trace("serializando ENFeLoteNFePojo em Json");

		// Unlike converter, this method requires the message to be non-null; otherwise it throws
		// NullPointerException.
		MODELO_ME modelo = source.getMensagemEletronica().getModelo();
		return this.getPrefixModelo(modelo) + super.transform(source);
	}

	private void ligarAoXml(final ENFeLoteNFePojo source, boolean ligar) {

		// A null message skips the toggle, so the finally block in converter is safe to run after
		// an early return.
		if (source.getMensagemEletronica() != null)
			source.getMensagemEletronica().ligarAoXml(ligar);
	}
}
