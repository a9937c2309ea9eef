/*
 * Turns a legacy CTe batch record (ELoteCTe) into an IteracaoSefazCTe and stores it. converter
 * builds a new CTe from the batch's first electronic message and fills the iteration from the
 * batch's dates, receipt number and return message. transform serializes the source to JSON, and
 * desserializar reads an iteration back using a mapper that resolves the abstract DFe types to
 * their CTe classes. processar then holds a lock keyed on the CTe while it opens a transaction,
 * reuses a stored CTe with the same chaveUnica or persists the new one, merges the iteration and
 * flushes.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dao.sync.converters.StatusLoteEnumMapConverter;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_ITERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.cte.ConteudoCustomizadoCTe;
import br.com.zenmeren.model.entidades.cte.IteracaoSefazCTe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.Lote;
import br.com.zenmeren.model.entidades.dfe.Origem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorELoteCTeIteracaoSefazCTe extends AbstractSincronizadorDFe<ELoteCTe, IteracaoSefazCTe> {
	private static final Logger LOG = Logger.getLogger(SincronizadorELoteCTeIteracaoSefazCTe.class);
	/**
	 * Copy of the inherited jMapper with CTe-specific abstract type mappings; only desserializar
	 * uses it.
	 */
	private ObjectMapper jMapperCTe;

	public SincronizadorELoteCTeIteracaoSefazCTe() {
		SimpleModule module = new SimpleModule("cte");
		module.addAbstractTypeMapping(IDFe.class, CTe.class);
		module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoCTe.class);
		// Registering on a copy leaves the inherited jMapper unchanged, so an IDFe or
		// ConteudoCustomizadoDFe property in the JSON becomes a CTe or ConteudoCustomizadoCTe only
		// through this mapper.
		this.jMapperCTe = jMapper.copy().registerModule(module);
	}

	@Override
	public IteracaoSefazCTe converter(ELoteCTe source) {
		// mapear reads the first electronic message without a null check, so a batch without one
		// is dropped here and converter returns null instead of throwing.
		if (source.getPrimeiraME() == null) {
			LOG.warn("ELoteCTe nao possui mensagem eletronica, sera descartado.");
			return null;
		}
		return mapearRegistro(source, new IteracaoSefazCTe(), mapear(source));
	}

	@Override
	public IteracaoSefazCTe desserializar(String jsonContent) throws IOException {
		IteracaoSefazCTe entity = jMapperCTe.readValue(jsonContent, IteracaoSefazCTe.class);
		LOG.trace("finalizado desserializacao de json");
		return entity;
	}

	@Override
	public IteracaoSefazCTe processar(SyncContext context, IteracaoSefazCTe iteracao) throws Exception {
		EntityManager emanager = context.emanager;
		LOG.trace("processando IteracaoSefazCTe oriundo de ELoteCTe");
		// The key comes from the iteration's DFe, and the lock spans the lookup-or-insert in
		// garantirDFe, so iterations sharing the key run that step one at a time.
		String lockKey = obtemChaveUnicaLock(iteracao.getDFe());
		IteracaoSefazCTe result;
		boolean sucesso = false;
		// Runs before the transaction so the migration type is already on the iteration when
		// garantirDFe copies it onto a newly persisted CTe.
		preencheTipoMigracao(context, iteracao);
		// The lock is taken before the try, so if locking throws, the finally does not unlock a
		// key that was never held.
		lockManager.lock(lockKey);
		EntityTransaction transaction = null;
		try {
			transaction = beginTransaction(emanager);
			result = persistirIteracaoSefazDFe(context, iteracao);
			// Flushing inside the try makes database errors surface here, before sucesso is set,
			// so closeTransaction sees the run as failed.
			emanager.flush();
			sucesso = true;
			return result;
		} finally {
			// closeTransaction is told whether persisting and flushing completed; it also runs
			// when beginTransaction threw and transaction is still null.
			closeTransaction(transaction, sucesso);
			lockManager.unlock(lockKey);
		}

	}

	/**
	 * Swaps the deserialized CTe for the stored one with the same chaveUnica so merge links to the
	 * existing row; with no match, the new CTe gets the iteration's migration type and is
	 * persisted.
	 */
	private void garantirDFe(IteracaoSefazCTe destination, EntityManager emanager) {
		CTe dfeDb = pesquisarDfe(emanager, destination);

		if (dfeDb != null) {
			destination.setDFe(dfeDb);
		} else {
			destination.getDFe().setTipoMigracao(destination.getTipoMigracao());
			emanager.persist(destination.getDFe());
		}
	}

	private IteracaoSefazCTe persistirIteracaoSefazDFe(SyncContext context, IteracaoSefazCTe entity) {
		IteracaoSefazCTe result;

		// mapearRegistro fills dataResposta from the receipt date or else the last interaction
		// date, so only batches lacking both reach the else branch and return null.
		if (entity.getDataResposta() != null) {
			garantirDFe(entity, context.emanager);
			result = context.emanager.merge(entity);
		} else {
			result = null;
			LOG.warn("Registro de IteracaoSefazCTe nao pode ser salvo durante '" + context.action
					+ "' pois " + "nao possui todas as informacoes obrigatorias. Sera descartado.");
		}

		return result;
	}

	private CTe pesquisarDfe(EntityManager emanager, IteracaoSefazCTe entity) {
		CTe dfe = null;
		// The queried entity is the DFe's runtime class, here CTe, and setMaxResults(1) keeps only
		// the first row if several share a chaveUnica.
		Query query = emanager.createQuery(String.format("from %s where chaveUnica = ?1", entity.getDFe().getClass().getName()));
		query.setParameter(1, entity.getDFe().getChaveUnica());
		query.setMaxResults(1);
		@SuppressWarnings("unchecked")
		List<DFe> result = query.getResultList();
		if (!result.isEmpty()) {
			dfe = (CTe) result.get(0);
		}
		return dfe;
	}

	private IteracaoSefazCTe mapearRegistro(ELoteCTe source, IteracaoSefazCTe destination, DFe dfe) {
		// ELoteCTe -> IteracaoSefazCTe
		destination.setId(source.getId());
		destination.setDFe((CTe) dfe);
		// Copies the migration type the iteration holds at conversion; garantirDFe copies it again
		// before persisting a new CTe.
		dfe.setTipoMigracao(destination.getTipoMigracao());
		destination.setDataResposta(source.getDataHoraRecibo());
		destination.setDataRespostaSefaz(source.getDataHoraProcessamento());
		destination.setDataIteracao(source.getDataUltimaInteracao());

		EMensagemEletronicaPojo primeiraME = source.getPrimeiraME();
		// The return code comes from the current ME batch's SEFAZ processing return, falling back
		// to the batch's own retorno; with no current ME batch, neither is read and the codes stay
		// unset.
		if ((primeiraME != null) && (primeiraME.getLoteMeVigente() != null)) {

			Mensagem retornoProcessamento = primeiraME.getLoteMeVigente().getRetornoProcessamentoSefaz();
			if (retornoProcessamento != null) {
				destination.setCodigoRetorno(retornoProcessamento.getCodigo());
				destination.setDescricaoRetorno(retornoProcessamento.getDescricao());
			} else if (source.getRetorno() != null) {
				retornoProcessamento = source.getRetorno();
				destination.setCodigoRetorno(retornoProcessamento.getCodigo());
				destination.setDescricaoRetorno(retornoProcessamento.getDescricao());
			}
		}
		if (destination.getDataResposta() == null) {
			destination.setDataResposta(source.getDataUltimaInteracao());
		}

		if (source.getNumrRecibo() != null) {
			destination.setNumeroRecibo(String.valueOf(source.getNumrRecibo()));
		}

		// Example: a batch with a receipt date but no processing date becomes DFE_RECEPCAO; once
		// dataHoraProcessamento is set it becomes DFE_RET_RECEPCAO.
		if (destination.getDataRespostaSefaz() == null) {
			destination.setTipoType(TIPO_ITERACAO.DFE_RECEPCAO);
		} else {
			destination.setTipoType(TIPO_ITERACAO.DFE_RET_RECEPCAO);
		}

		return destination;
	}

	private DFe mapear(ELoteCTe source) {
		// ELoteCTe -> DFe
		CTe dfe = new CTe();
		ChaveAcesso chaveAcesso = source.getPrimeiraME().getChaveAcesso();
		dfe.setChaveUnica(source.getPrimeiraME().getChaveUnica());
		dfe.setTipoEmissao(source.getPrimeiraME().getTipoEmissao().getValue());
		dfe.setChaveAcesso(chaveAcesso.getNoMask());
		dfe.setDocumentoEmitente(chaveAcesso.getCnpjEmitente().getNoMask());
		dfe.setLote(new Lote());
		dfe.getLote().setStatusLoteType(StatusLoteEnumMapConverter.convert(source.getStatusLote()));
		dfe.setNumero(chaveAcesso.getNumrDocFiscal());
		dfe.setSerie(chaveAcesso.getSerie());

		dfe.setOrigem(new Origem());
		// Every new CTe gets this fixed origin type, dated with the batch's creation date.
		dfe.getOrigem().setTipoType(TIPO_ORIGEM.OOBJ_MOTOR);
		dfe.getOrigem().setDataCriacao(source.getDataCriacao());

		dfe.setTipoAmbiente(source.getAmbiente().getValue());
		dfe.setVersao(source.getVersao());

		// A newly mapped CTe always starts as a valid file that has not been processed.
		dfe.setStatusArquivoType(STATUS_ARQUIVO.VALIDO);
		dfe.setStatusDFeType(STATUS_DFE.NAO_PROCESSADA);

		dfe.setConteudoCustomizado(getConteudoCustomizado(source, dfe));

		return dfe;
	}

	@Override
	public String transform(ELoteCTe source) throws Exception {
		LOG.trace("serializando ELoteCTe em Json");
		return super.transform(source);
	}

	@SuppressWarnings("CPD-START")
	private ConteudoCustomizadoCTe getConteudoCustomizado(ELoteCTe source, DFe dfe) {
		// Custom content is built only when both the XML and its type are non-blank (not null,
		// empty or whitespace); otherwise the CTe gets null.
		if ((StringUtils.isNotBlank(source.getPrimeiraME().getXmlConteudoCustomizado())) && (StringUtils.isNotBlank(source.getPrimeiraME().getTipoConteudoCustomizado()))) {
			ConteudoCustomizadoCTe conteudoCustomizado = new ConteudoCustomizadoCTe();
			setDadosComunsConteudoCustomizado(conteudoCustomizado, source, dfe);
			conteudoCustomizado.setDfe((CTe) dfe);
			return conteudoCustomizado;
		}
		return null;
	}

}
