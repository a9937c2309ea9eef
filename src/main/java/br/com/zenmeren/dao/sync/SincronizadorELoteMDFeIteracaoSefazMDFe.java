/*
 * Turns a legacy MDFe batch record (ELoteMDFe) into an IteracaoSefazMDFe and stores it. converter
 * builds a new MDFe from the batch's first electronic message and fills the iteration with the
 * batch's dates, receipt number and SEFAZ return. transform serializes the source to JSON, while
 * desserializar reads an iteration with a mapper that binds the abstract DFe types to their MDFe
 * classes. processar locks on the MDFe's key, opens a transaction, attaches an already stored MDFe
 * with the same chaveUnica or persists the new one, merges the iteration and flushes before
 * releasing the lock.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dao.sync.converters.StatusLoteEnumMapConverter;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_ITERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.Lote;
import br.com.zenmeren.model.entidades.dfe.Origem;
import br.com.zenmeren.model.entidades.mdfe.ConteudoCustomizadoMDFe;
import br.com.zenmeren.model.entidades.mdfe.IteracaoSefazMDFe;
import br.com.zenmeren.model.entidades.mdfe.MDFe;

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

@SuppressWarnings("CPD-START")
public class SincronizadorELoteMDFeIteracaoSefazMDFe extends AbstractSincronizadorDFe<ELoteMDFe, IteracaoSefazMDFe> {
	private static final Logger LOG = Logger.getLogger(SincronizadorELoteMDFeIteracaoSefazMDFe.class);
	/**
	 * Derived from the inherited jMapper with MDFe type mappings; only desserializar reads with
	 * it.
	 */
	private ObjectMapper jMapperMDFe;

	public SincronizadorELoteMDFeIteracaoSefazMDFe() {
		SimpleModule module = new SimpleModule("mdfe");
		module.addAbstractTypeMapping(IDFe.class, MDFe.class);
		module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoMDFe.class);
		// The module goes on a copy, so the shared jMapper keeps its settings and only this mapper
		// builds an MDFe or ConteudoCustomizadoMDFe for the abstract types.
		this.jMapperMDFe = jMapper.copy().registerModule(module);
	}

	@Override
	public IteracaoSefazMDFe converter(ELoteMDFe source) {
		// Without a first electronic message mapear would fail on getPrimeiraME(), so the batch is
		// discarded and null returned.
		if (source.getPrimeiraME() == null) {
			LOG.warn("ELoteMDFe nao possui mensagem eletronica, sera descartado.");
			return null;
		}
		return mapearRegistro(source, new IteracaoSefazMDFe(), mapear(source));
	}

	@Override
	public IteracaoSefazMDFe desserializar(String jsonContent) throws IOException {
		IteracaoSefazMDFe entity = jMapperMDFe.readValue(jsonContent, IteracaoSefazMDFe.class);
		LOG.trace("finalizado desserializacao de json");
		return entity;
	}

	@Override
	public IteracaoSefazMDFe processar(SyncContext context, IteracaoSefazMDFe iteracao) throws Exception {
		EntityManager emanager = context.emanager;
		LOG.trace("processando IteracaoSefazMDFe oriundo de ELoteMDFe");
		// The lock key is derived from the iteration's DFe; holding it across garantirDFe keeps
		// iterations with the same key from running the lookup-or-insert at once.
		String lockKey = obtemChaveUnicaLock(iteracao.getDFe());
		IteracaoSefazMDFe result;
		boolean sucesso = false;
		// Must precede garantirDFe, which copies the iteration's migration type onto a new MDFe
		// before persisting it.
		preencheTipoMigracao(context,iteracao);
		// Locking outside the try means a failed lock call never reaches the unlock in finally.
		lockManager.lock(lockKey);
		EntityTransaction transaction = null;
		try {
			transaction = beginTransaction(emanager);
			result = persistirIteracaoSefazDFe(context, iteracao);
			// Flushing before sucesso is set lets insert or update errors throw here, so the
			// transaction is closed as unsuccessful.
			emanager.flush();
			sucesso = true;
			return result;
		} finally {
			// sucesso stays false on any exception; transaction may still be null if
			// beginTransaction itself failed.
			closeTransaction(transaction, sucesso);
			lockManager.unlock(lockKey);
		}
	}

	/**
	 * If a stored MDFe shares the chaveUnica, it replaces the deserialized one so merge updates
	 * links to that row instead of inserting a second document.
	 */
	private void garantirDFe(IteracaoSefazMDFe destination, EntityManager emanager) {

		MDFe dfeDb = pesquisarDfe(emanager, destination);

		if (dfeDb != null) {
			destination.setDFe(dfeDb);
		} else {
			destination.getDFe().setTipoMigracao(destination.getTipoMigracao());
			emanager.persist(destination.getDFe());
		}
	}

	private IteracaoSefazMDFe persistirIteracaoSefazDFe(SyncContext context, IteracaoSefazMDFe entity) {
		IteracaoSefazMDFe result;

		// Both a response date and an MDFe are needed before garantirDFe and merge; either one
		// missing drops the iteration with a warning and a null result.
		if ((entity.getDataResposta() != null) && (entity.getDFe() != null)) {
			garantirDFe(entity, context.emanager);
			result = context.emanager.merge(entity);
		} else {
			result = null;
			LOG.warn("Registro de IteracaoSefazMDFe nao pode ser salvo durante '" + context.action + "' pois "
					+ "nao possui todas as informacoes obrigatorias. Sera descartado.");
		}

		return result;
	}

	private MDFe pesquisarDfe(EntityManager emanager, IteracaoSefazMDFe entity) {
		MDFe dfe = null;
		// The JPQL entity name is the DFe's runtime class name, MDFe here, bound positionally to
		// its chaveUnica; at most one row is fetched even when duplicates exist.
		Query query = emanager.createQuery(String.format("from %s where chaveUnica = ?1", entity.getDFe().getClass().getName()));
		query.setParameter(1, entity.getDFe().getChaveUnica());
		query.setMaxResults(1);
		@SuppressWarnings("unchecked")
		List<DFe> result = query.getResultList();
		if (!result.isEmpty()) {
			dfe = (MDFe) result.get(0);
		}
		return dfe;
	}

	private IteracaoSefazMDFe mapearRegistro(ELoteMDFe source, IteracaoSefazMDFe destination, DFe dfe) {
		// ELoteMDFe -> IteracaoSefazMDFe
		destination.setId(source.getId());
		destination.setDFe((MDFe) dfe);
		// Takes the iteration's migration type at conversion time; garantirDFe sets it again on a
		// new MDFe after preencheTipoMigracao.
		dfe.setTipoMigracao(destination.getTipoMigracao());
		destination.setDataResposta(source.getDataHoraRecibo());
		destination.setDataRespostaSefaz(source.getDataHoraProcessamento());
		destination.setDataIteracao(source.getDataUltimaInteracao());

		EMensagemEletronicaPojo primeiraME = source.getPrimeiraME();
		// Prefers the current ME batch's processing return, then the batch's retorno; both are
		// skipped when the message has no current ME batch.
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
		// Falls back to the last interaction date, so a batch without a receipt date can still
		// pass the check in persistirIteracaoSefazDFe.
		if (destination.getDataResposta() == null) {
			destination.setDataResposta(source.getDataUltimaInteracao());
		}

		if (source.getNumrRecibo() != null) {
			// The receipt number is stored as text; a null number leaves numeroRecibo unset.
			destination.setNumeroRecibo(String.valueOf(source.getNumrRecibo()));
		}

		// Example: no processing date yields DFE_RECEPCAO; a batch processed by SEFAZ, with
		// dataHoraProcessamento set, yields DFE_RET_RECEPCAO.
		if (destination.getDataRespostaSefaz() == null) {
			destination.setTipoType(TIPO_ITERACAO.DFE_RECEPCAO);
		} else {
			destination.setTipoType(TIPO_ITERACAO.DFE_RET_RECEPCAO);
		}

		return destination;
	}

	private DFe mapear(ELoteMDFe source) {
		// ELoteMDFe -> DFe
		MDFe dfe = new MDFe();
		// Number and series come from the access key, while chaveUnica, which pesquisarDfe later
		// queries on, is read straight from the message.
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
		dfe.getOrigem().setTipoType(TIPO_ORIGEM.OOBJ_MOTOR);
		dfe.getOrigem().setDataCriacao(source.getDataCriacao());

		dfe.setTipoAmbiente(source.getAmbiente().getValue());
		dfe.setVersao(source.getVersao());

		// A new MDFe always starts marked as a valid file awaiting processing.
		dfe.setStatusArquivoType(STATUS_ARQUIVO.VALIDO);
		dfe.setStatusDFeType(STATUS_DFE.NAO_PROCESSADA);

		dfe.setConteudoCustomizado(getConteudosCustomizados(source, dfe));

		return dfe;
	}

	@Override
	public String transform(ELoteMDFe source) throws Exception {
		LOG.trace("serializando ELoteMDFe em Json");
		return super.transform(source);
	}

	private ConteudoCustomizadoMDFe getConteudosCustomizados(ELoteMDFe source, DFe dfe) {
		// Returns custom content only when the message has both non-blank XML and a non-blank
		// content type; any other case yields null.
		if ((StringUtils.isNotBlank(source.getPrimeiraME().getXmlConteudoCustomizado())) && (StringUtils.isNotBlank(source.getPrimeiraME().getTipoConteudoCustomizado()))) {
			ConteudoCustomizadoMDFe conteudoCustomizado = new ConteudoCustomizadoMDFe();
			setDadosComunsConteudoCustomizado(conteudoCustomizado, source, dfe);
			conteudoCustomizado.setDfe((MDFe) dfe);
			return conteudoCustomizado;
		}
		return null;
	}

}
