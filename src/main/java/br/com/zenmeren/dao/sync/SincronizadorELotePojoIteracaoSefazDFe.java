/*
 * Converts an ELoteNFe batch record into an NFe or NFCe Sefaz interaction entity, serializes it to
 * JSON with a model prefix, reads that text back with a model-specific Jackson mapper, and stores
 * it. converter builds the DFe through mapear and wraps it through mapearRegistro. desserializar
 * splits the text at "=>" to pick the mapper. processar holds a lock keyed on the DFe's unique key
 * around one transaction. In that transaction the DFe is looked up or inserted, and the
 * interaction is merged only when it differs from the latest one stored for the same key.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dao.sync.converters.StatusLoteEnumMapConverter;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_ITERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ELoteNFe;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.dfe.IDFe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.IteracaoSefazDFe;
import br.com.zenmeren.model.entidades.dfe.Lote;
import br.com.zenmeren.model.entidades.dfe.Origem;
import br.com.zenmeren.model.entidades.nfce.ConteudoCustomizadoNFCe;
import br.com.zenmeren.model.entidades.nfce.IteracaoSefazNFCe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.ConteudoCustomizadoNFe;
import br.com.zenmeren.model.entidades.nfe.IteracaoSefazNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.support.Migravel;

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

public class SincronizadorELotePojoIteracaoSefazDFe extends AbstractSincronizadorDFe<ELoteNFe, IteracaoSefazDFe> {

	private static final Logger LOG = Logger.getLogger(SincronizadorELotePojoIteracaoSefazDFe.class);

	/**
	 * Both mappers are built once in the constructor. Each one resolves the abstract IDFe and
	 * ConteudoCustomizadoDFe types to the NFe or NFCe concrete classes, so JSON for abstract-typed
	 * fields can be instantiated.
	 */
	private ObjectMapper jMapperNFe;
	private ObjectMapper jMapperNFCe;

	public SincronizadorELotePojoIteracaoSefazDFe() {
		SimpleModule module = new SimpleModule("nfe");
		module.addAbstractTypeMapping(IDFe.class, NFe.class);
		module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoNFe.class);

		// copy() leaves the inherited jMapper untouched, so each model's type mappings stay on its
		// own mapper.
		this.jMapperNFe = super.jMapper.copy().registerModule(module);

		module = new SimpleModule("nfce");
		module.addAbstractTypeMapping(IDFe.class, NFCe.class);
		module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoNFCe.class);
		this.jMapperNFCe = super.jMapper.copy().registerModule(module);
	}

	@Override
	public IteracaoSefazDFe converter(final ELoteNFe source) {

		// A missing model, or one that is neither NFe nor NFCe, produces no entity: a warning is
		// logged and null is returned.
		if (source.getModelo() == null) {
			LOG.warn("ELotePojo nao possui modelo preenchido, sera descartado.");
			return null;
		}
		else if (source.getModelo().isNfe()) {
			// mapear runs first as an argument, building the DFe that mapearRegistro then attaches
			// to the new interaction.
			return this.mapearRegistro(source, new IteracaoSefazNFe(), this.mapear(new NFe(), source));
		}
		else if (source.getModelo().isNfce()) {
			return this.mapearRegistro(source, new IteracaoSefazNFCe(), this.mapear(new NFCe(), source));
		}

		LOG.warn("Modelo informado em ELotePojo invalido e sera descartado.");
		return null;
	}

	@Override
	public IteracaoSefazDFe desserializar(String data) throws IOException {

		// Input is expected as "TYPE=>json"; for example, "NFE=>{...}" yields type "NFE" and the
		// JSON after the arrow. Without "=>", the whole string becomes the type and falls to the
		// default case. Null input gives a null type, and the switch then throws
		// NullPointerException.
		String type = StringUtils.substringBefore(data, "=>");
		String jsonContent = StringUtils.substringAfter(data, "=>");
		LOG.trace("iniciando desserializacao de json");

		IteracaoSefazDFe entity = null;

		// Matching is case-sensitive, so "nfe" reaches the default case and throws
		// IllegalArgumentException.
		switch (type) {
			case "NFE":
				entity = jMapperNFe.readValue(jsonContent, IteracaoSefazNFe.class);
				break;

			case "NFCE":
				entity = jMapperNFCe.readValue(jsonContent, IteracaoSefazNFCe.class);
				break;
			default:
				throw new IllegalArgumentException(
				    "Formato de mensagem invalido. Formato deve ser '(NFE|NFCE)=>json'");
		}
		LOG.trace("finalizado desserializacao de json");

		return entity;
	}

	@Override
	public IteracaoSefazDFe processar(SyncContext context, final IteracaoSefazDFe iteracao) throws Exception {

		final EntityManager emanager = context.emanager;

		LOG.trace("processando documentoDFe oriundo de ELoteNFe");
		// The lock is keyed on the DFe, so concurrent syncs of the same document run one after
		// another. It is released in finally only after the transaction is closed.
		String lockKey = obtemChaveUnicaLock(iteracao.getDFe());
		boolean sucesso = false;

		// This must run before persisting, because garantirDFe copies the interaction's
		// tipoMigracao onto a newly inserted DFe.
		this.preencheTipoMigracao(context, iteracao);
		lockManager.lock(lockKey);
		EntityTransaction transaction = null;

		try {
			transaction = beginTransaction(emanager);
			IteracaoSefazDFe result = this.persistirIteracaoSefazDFe(context, iteracao);

			// Envia as alteracoes pendentes ao banco antes de fechar a transacao.
			emanager.flush();
			// sucesso becomes true only after the flush succeeds, so closeTransaction receives
			// false whenever any step above threw.
			sucesso = true;

			return result;
		}

		finally {
			closeTransaction(transaction, sucesso);
			lockManager.unlock(lockKey);
		}
	}

	/**
	 * If a DFe with the same chaveUnica exists, the interaction is repointed to that database
	 * instance. Otherwise the interaction's own DFe is persisted, first receiving the migration
	 * type when it is Migravel.
	 */
	private DFe garantirDFe(final IteracaoSefazDFe destination, EntityManager emanager) {

		DFe dfeDb = this.pesquisarDfe(emanager, destination);

		if (dfeDb != null) {
			destination.setDFe(dfeDb);
		}
		else {
			if (destination.getDFe() instanceof Migravel) {
				Migravel dfe = (Migravel) destination.getDFe();
				dfe.setTipoMigracao(destination.getTipoMigracao());
			}

			emanager.persist(destination.getDFe());
			dfeDb = destination.getDFe();
		}

		return dfeDb;
	}

	private IteracaoSefazDFe persistirIteracaoSefazDFe(SyncContext context, final IteracaoSefazDFe entity) {

		// Records without dataResposta are logged and dropped with a null result. mapearRegistro
		// already falls back to dataUltimaInteracao, so this mainly catches records where both
		// dates were null.
		if (entity.getDataResposta() != null) {
			this.garantirDFe(entity, context.emanager);
			IteracaoSefazDFe<DFe> ultimaIteracao = this.getUltimaIteracao(context.emanager, entity);

			// The merge runs only when nothing is stored yet or the latest stored interaction is
			// not equal to this one. An identical latest interaction returns null, so a repeated
			// sync writes nothing.
			if (ultimaIteracao == null || !ultimaIteracao.equals(entity)) {
				return context.emanager.merge(entity);
			}
		}
		else {
			LOG.warn("Registro de IteracaoSefazDFe nao pode ser salvo durante '" + context.action
			    + "' pois " + "nao possui todas as informacoes obrigatorias. Sera descartado.");
		}

		return null;
	}

	private DFe pesquisarDfe(final EntityManager emanager, final IteracaoSefazDFe entity) {

		DFe dfe = null;

		// The entity name comes from the DFe's runtime class, so NFe and NFCe are searched in
		// their own entities. Only the first match is returned.
		Query query = emanager.createQuery(
	        String.format("from %s where chaveUnica = ?1", entity.getDFe().getClass().getName()));
		query.setParameter(1, entity.getDFe().getChaveUnica());
		query.setMaxResults(1);

		List<?> result = query.getResultList();
		if (!result.isEmpty()) {
			dfe = (DFe) result.get(0);
		}

		return dfe;
	}

	@SuppressWarnings("unchecked")
    private IteracaoSefazDFe<DFe> getUltimaIteracao(final EntityManager manager, final IteracaoSefazDFe entity) {

		IteracaoSefazDFe<DFe> ultimaIteracao = null;

		// Descending dataIteracao with a single result gives the most recent interaction of the
		// same subclass for this chaveUnica.
		Query query = manager.createQuery(String.format("from %s where dfe.chaveUnica = ?1 ORDER BY dataIteracao DESC",
		    entity.getClass().getName()));
		query.setParameter(1, entity.getDFe().getChaveUnica());
		query.setMaxResults(1);

		List<?> result = query.getResultList();
		if (!result.isEmpty()) {
			ultimaIteracao = (IteracaoSefazDFe<DFe>) result.get(0);
		}

		return ultimaIteracao;
	}

	@Override
	public String transform(final ELoteNFe source) throws Exception {

		LOG.trace("serializando ELotePojo em Json");

		MODELO_ME modelo = source.getModelo();
		// desserializar reads back text of the form "(NFE|NFCE)=>json" and splits it at "=>".
		return this.getPrefixModelo(modelo) + super.transform(source);
	}

	private IteracaoSefazDFe mapearRegistro(final ELoteNFe source, final IteracaoSefazDFe destination, DFe dfe) {

		// The interaction keeps the source batch's id.
		destination.setId(source.getId());

		destination.setDFe(dfe);
		dfe.setTipoMigracao(destination.getTipoMigracao());

		destination.setDataResposta(source.getDataHoraRecibo());
		destination.setDataRespostaSefaz(source.getDataHoraProcessamento());
		destination.setDataIteracao(source.getDataUltimaInteracao());

		EMensagemEletronicaPojo primeiraME = source.getPrimeiraME();

		// The return code and description come from the first message's current batch through
		// MensagemBuilder. If that yields null, source.getRetorno() is used. If primeiraME or its
		// current batch is null, neither field is set.
		if (primeiraME != null && primeiraME.getLoteMeVigente() != null) {
			Mensagem retornoProcessamento = MensagemBuilder.mensagem(
			    primeiraME.getLoteMeVigente().getCodigoRetornoProcessamentoSefaz(),
			    primeiraME.getLoteMeVigente().getXMotivoRetornoSefaz(),
			    primeiraME.getLoteMeVigente().getMensagemEletronica().getModelo());

			if (retornoProcessamento != null) {
				destination.setCodigoRetorno(retornoProcessamento.getCodigo());
				destination.setDescricaoRetorno(retornoProcessamento.getDescricao());
			}
			else if (source.getRetorno() != null) {
				retornoProcessamento = source.getRetorno();
				destination.setCodigoRetorno(retornoProcessamento.getCodigo());
				destination.setDescricaoRetorno(retornoProcessamento.getDescricao());
			}
		}

		// This fallback keeps the record from being dropped later by persistirIteracaoSefazDFe.
		if (destination.getDataResposta() == null) {
			destination.setDataResposta(source.getDataUltimaInteracao());
		}

		if (source.getNumrRecibo() != null) {
			destination.setNumeroRecibo(String.valueOf(source.getNumrRecibo()));
		}

		// A Sefaz processing time marks a return interaction (DFE_RET_RECEPCAO). Without one, the
		// interaction is a reception (DFE_RECEPCAO).
		if (destination.getDataRespostaSefaz() == null) {
			destination.setTipoType(TIPO_ITERACAO.DFE_RECEPCAO);
		}
		else {
			destination.setTipoType(TIPO_ITERACAO.DFE_RET_RECEPCAO);
		}

		return destination;
	}

	private DFe mapear(final DFe dfe, final ELoteNFe source) {

		// Unlike mapearRegistro, this method does not guard getPrimeiraME, getTipoEmissao or
		// getAmbiente, so a null in any of them throws NullPointerException.
		ChaveAcesso chaveAcesso = source.getPrimeiraME().getChaveAcesso();

		dfe.setChaveUnica(source.getPrimeiraME().getChaveUnica());
		dfe.setTipoEmissao(source.getPrimeiraME().getTipoEmissao().getValue());
		dfe.setChaveAcesso(chaveAcesso.getNoMask());

		dfe.setDocumentoEmitente(chaveAcesso.getCnpjEmitente().getNoMask());

		// Every conversion creates a fresh Lote and Origem; the batch status is translated by
		// StatusLoteEnumMapConverter.
		dfe.setLote(new Lote());

		dfe.getLote().setStatusLoteType(StatusLoteEnumMapConverter.convert(source.getStatusLote()));

		dfe.setNumero(chaveAcesso.getNumrDocFiscal());
		dfe.setSerie(chaveAcesso.getSerie());

		dfe.setOrigem(new Origem());
		dfe.getOrigem().setTipoType(TIPO_ORIGEM.OOBJ_MOTOR);

		dfe.getOrigem().setDataCriacao(source.getDataCriacao());
		dfe.getOrigem().setIdentificacao(source.getPrimeiraME().getIdOrigem());

		dfe.setTipoAmbiente(source.getAmbiente().getValue());
		dfe.setVersao(source.getVersao());
		// Every converted DFe starts with status VALIDO and NAO_PROCESSADA.
		dfe.setStatusArquivoType(STATUS_ARQUIVO.VALIDO);
		dfe.setStatusDFeType(STATUS_DFE.NAO_PROCESSADA);

		dfe.setConteudoCustomizado(this.getConteudosCustomizados(source, dfe));

		return dfe;
	}

	private ConteudoCustomizadoDFe<? extends IDFe> getConteudosCustomizados(final ELoteNFe source, final DFe dfe) {

		// Custom content is attached only when both its XML and its type are non-blank. Otherwise,
		// or when the model matches neither branch, it is null.
		if (StringUtils.isNotBlank(source.getPrimeiraME().getXmlConteudoCustomizado())
		    && StringUtils.isNotBlank(source.getPrimeiraME().getTipoConteudoCustomizado())) {

			if (source.getModelo().isNfe()) {
				return this.getConteudoCustomizadoNFe(source, dfe);
			}
			else if (source.getModelo().isNfce()) {
				return this.getConteudoCustomizadoNFCe(source, dfe);
			}
		}

		return null;
	}

	private ConteudoCustomizadoNFe getConteudoCustomizadoNFe(final ELoteNFe source, final DFe dfe) {

		ConteudoCustomizadoNFe conteudoCustomizado = new ConteudoCustomizadoNFe();
		// The cast matches the NFe model already checked in getConteudosCustomizados; this links
		// the content back to its DFe.
		conteudoCustomizado.setDfe((NFe) dfe);
		this.setDadosComunsConteudoCustomizado(conteudoCustomizado, source, dfe);

		return conteudoCustomizado;
	}

	private ConteudoCustomizadoNFCe getConteudoCustomizadoNFCe(final ELoteNFe source, final DFe dfe) {

		ConteudoCustomizadoNFCe conteudoCustomizado = new ConteudoCustomizadoNFCe();
		// The NFCe cast is likewise guarded by the model check in getConteudosCustomizados.
		conteudoCustomizado.setDfe((NFCe) dfe);
		this.setDadosComunsConteudoCustomizado(conteudoCustomizado, source, dfe);

		return conteudoCustomizado;
	}
}
