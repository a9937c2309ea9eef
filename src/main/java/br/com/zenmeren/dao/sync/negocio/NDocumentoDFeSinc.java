/*
 * Synchronizes an incoming DocumentoDFe, a document whose getDados holds XML, together with its
 * DFe entity, into the database through a JPA EntityManager. processar first looks up a stored
 * DocumentoDFe by unique key and emission type, then falls back to a DFe by unique key alone. It
 * then merges the incoming data into the stored rows under per-field precedence rules, or persists
 * the incoming objects as new. Incoming XML is parsed through XmlWrapperFactory as a proc, envi or
 * plain DFe wrapper and mapped onto the entity. The one ModelMapper configured in the constructor
 * is shared by every bulk copy, and log MDC keys live only for the duration of one processar call.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.dao.sync.ModelMapperFactory;
import br.com.zenmeren.dao.sync.conditions.Condicoes;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.STATUS_MANIFESTO_VIGENTE;
import br.com.zenmeren.dfeholder.enums.StatusImpressao;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.dfe.ConfirmacaoRecebimentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.dfe.EntradaDFe;
import br.com.zenmeren.model.entidades.dfe.Lote;
import br.com.zenmeren.model.entidades.mdfe.MDFe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.AbstractNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.entidades.nfe.NFeReferenciada;
import br.com.zenmeren.model.xml.wrapper.XmlWrapperFactory;
import br.com.zenmeren.model.xml.wrapper.cte.CTeXmlWrapperToEntity;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlCTe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlEnviDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlMDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.MDFeXmlWrapperToEntity;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProtNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.NFCeXmlWrapperToEntity;
import br.com.zenmeren.model.xml.wrapper.nfe.NFeXmlWrapperToEntity;
import br.com.zenmeren.model.xml.wrapper.support.XmlWrapperException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.modelmapper.ModelMapper;
import org.utils.core.dao.sync.aop.SyncContext;

public class NDocumentoDFeSinc extends AbsctractNegocioSinc {

	/**
	 * Positional parameter indexes that match the ?1 and ?2 placeholders in the queries built by
	 * pesquisarDfe and pesquisarDocumentoDfe.
	 */
	private static final int P_CHAVE = 1;
	private static final int P_TPEMI = 2;

	private static final Logger LOG = Logger.getLogger(NDocumentoDFeSinc.class);

	/*Copia os dados do documento recebido para o registro do banco, ignorando as propriedades listadas.*/
	private final ModelMapper modelMapperGarantirPreenchimento = new ModelMapper();
	
	/**
	 * The skip list covers identity, status fields, lote, entry and exit registers, custom
	 * content, return codes and referenced NFes. Bulk copies therefore never touch these fields,
	 * and the dedicated atualizar methods reconcile them instead. The condition is set once here,
	 * so it also applies to the nested registroSaida and registroEntrada mappings.
	 */
	public NDocumentoDFeSinc() {
		this.modelMapperGarantirPreenchimento.getConfiguration().setPropertyCondition(Condicoes.skipProperties(
				"id",
                "autorizados",
                "observacoesContribuinte",
                "statusArquivo",
                "statusArquivoType",
                "manifestoVigente",
                "statusDFe",
                "statusImpressao",
                "statusDFeType",
                "confirmacaoRecebimento",
                "lote",
                "registroEntrada",
                "registroSaida",
                "conteudoCustomizado",
                "noovStatus",
                "cstat",
                "motivo",
                "cstatType", 
                "nfesReferenciadas"
        ));
	}

	/**
	 * Returns the stored or newly persisted DocumentoDFe. It returns null when no DocumentoDFe
	 * matched and the incoming document has blank dados, because then only the DFe is updated or
	 * persisted.
	 */
	public DocumentoDFe<DFe> processar(SyncContext context, DocumentoDFe<DFe> doc) {
		EntityManager emanager = context.emanager;
		String originalType = context.originalType;
		// The incoming id belongs to the source system. It is kept for the de-para records, with 0
		// when absent, and cleared so that persist inserts a new row instead of addressing an
		// existing id.
		Long originalId = doc.getId() != null ? doc.getId().longValue() : 0L;
		doc.setId(null);
		
		// Diagnostic context for every log line of this document; the finally block removes it so
		// it does not carry over to later work on the same thread.
		MDC.put("chave", doc.getChaveAcesso());
		MDC.put("originalId", originalId);
		MDC.put("originalType", originalType);
		
		preencheTipoMigracao(context, doc);
		preencheTipoMigracao(context, doc.getDFe());
		
		try {
			LOG.debug("processando DocumentoDFe.");
			// procura a entidade por chave unica e tipo de emissao
			DocumentoDFe<DFe> docDb = pesquisarDocumentoDfe(emanager, doc);

			DFe dfeDb;
			if (docDb != null) {//documentoDFe ja existe com essa chave doc
				LOG.debug("documentoDFe ja existente com essa chave, sera atualizado.");
				// The print status is captured before the bulk copy and the XML mapping, and
				// restored before atualizarStatusImpressao. Any change to it then goes only
				// through that method's rule.
				StatusImpressao statusImpressaoDb = docDb.getDFe().getStatusImpressaoType();
				// Occurrences are generated before any field changes, so they compare the stored
				// state with the incoming one.
				getNegocioOcorrencia(context).gerarOcorrencias(context, docDb.getDFe(), doc);
				getNegocioOcorrencia(context).gerarOcorrenciaRegistroEntrada(context, doc.getDFe());
				// An AUTORIZADA record is not bulk-copied. It only receives the rule-based updates
				// below.
				if (docDb.getDFe().getStatusDFeType() == null || docDb.getDFe().getStatusDFeType() != STATUS_DFE.AUTORIZADA) {
					garantirPreenchimentoDFe(doc.getDFe(), docDb.getDFe());
				}
				// dados and tipoDocumento are copied after the sync because sincronizeXmlToDFe can
				// rewrite the incoming document's XML into a generated proc. The stored document
				// then keeps the same text that was mapped.
				if(deveSincronizarXmlToDFe(context, doc, docDb)) {
					sincronizeXmlToDFe(doc, docDb.getDFe());
					docDb.setTipoDocumentoType(doc.getTipoDocumentoType());
					docDb.setDados(doc.getDados());
				}
				docDb.getDFe().setStatusImpressaoType(statusImpressaoDb);
				atualizarStatusImpressao(doc.getDFe(), docDb.getDFe());
				// Ordering matters: the key and emission type are updated before
				// atualizarStatusDfe, which passes the target's possibly changed emission type to
				// podeAtualizarStatus.
				atualizarChaveAcessoVigente(doc, docDb.getDFe());
				atualizarChaveAcessoVigenteDocumentoDFe(doc, docDb);
				atualizarStatusDfe(context, doc.getDFe(), docDb.getDFe());
				atualizarRegistroSaidaDfe(doc.getDFe(), docDb.getDFe());
				atualizarRegistroEntradaDfe(doc.getDFe(), docDb.getDFe());
				atualizarManifesto(doc.getDFe(), docDb.getDFe());
				// atualizarLote runs after atualizarStatusDfe because the lote status is derived
				// using the stored DFe status as it stands after that update.
				atualizarLote(doc.getDFe(), docDb.getDFe());
				atualizarReconhecimentoDFe(doc.getDFe(), docDb.getDFe());
				verificarDadosAdicionaisDFe(doc.getDFe(), docDb.getDFe());
				atualizarStatusNoov(doc.getDFe(), docDb.getDFe());
				atualizarRetornoSefaz(doc.getDFe(), docDb.getDFe());
				atualizarMensagemFisco(doc.getDFe(), docDb.getDFe());
				// merge returns the managed instance, and that instance is what the de-para record
				// refers to.
				dfeDb = emanager.merge(docDb.getDFe());
			} else{// DocumentoDFe inexistente
					//verifica se a DFe já existe na base
				LOG.debug("documentoDFe inexistente, procurando dfe equivalente.");
				// pesquisarDfe queries the runtime class of the incoming DFe, so only a stored DFe
				// of the same subclass can match.
				dfeDb = pesquisarDfe(emanager, doc);
					getNegocioOcorrencia(context).gerarOcorrencias(context, dfeDb, doc);
					getNegocioOcorrencia(context).gerarOcorrenciaRegistroEntrada(context, doc.getDFe());
					if (dfeDb != null) {//existe DFe
						LOG.debug("dfe ja existente com essa chave, sera atualizado.");
						StatusImpressao statusImpressaoDb = dfeDb.getStatusImpressaoType();
						garantirPreenchimentoDFe(doc.getDFe(), dfeDb);
						// Without XML there is nothing to link: no DocumentoDFe is persisted and
						// docDb stays null.
						if (StringUtils.isNotBlank(doc.getDados())) {
							dfeDb.setStatusImpressaoType(statusImpressaoDb);
							atualizarStatusImpressao(doc.getDFe(), dfeDb);
							sincronizeXmlToDFe(doc, dfeDb);
							atualizarChaveAcessoVigente(doc, dfeDb);
							atualizarStatusDfe(context, doc.getDFe(), dfeDb);
							atualizarRegistroSaidaDfe(doc.getDFe(), dfeDb);
							atualizarRegistroEntradaDfe(doc.getDFe(), dfeDb);
							atualizarManifesto(doc.getDFe(), dfeDb);
							atualizarLote(doc.getDFe(), dfeDb);
							verificarDadosAdicionaisDFe(doc.getDFe(), dfeDb);
							atualizarStatusNoov(doc.getDFe(), dfeDb);
							atualizarRetornoSefaz(doc.getDFe(), dfeDb);
							atualizarMensagemFisco(doc.getDFe(), dfeDb);
							// The incoming document is attached to the stored DFe before persist,
							// so the new document row references the existing DFe instead of a
							// second copy.
							doc.setDFe(dfeDb);
							emanager.persist(doc);
							docDb = doc;
						}else {
							LOG.debug("documentoDFe nao possuia xml, nenhuma alteracao sera persistida.");
						}
					}else {// DFe inexistente
						LOG.debug("documentoDFe e dfe inexistente, sera persistido.");
						if (StringUtils.isNotBlank(doc.getDados())) {
							// Everything is new here: the XML is mapped onto the incoming DFe
							// itself. The null dfeDb makes verificarDadosAdicionaisDFe link custom
							// content and referenced NFes to that same incoming DFe.
							sincronizeXmlToDFe(doc, doc.getDFe());
							LOG.debug("documentoDFe sera persistido.");
							verificarDadosAdicionaisDFe(doc.getDFe(), dfeDb);
							emanager.persist(doc);
							docDb = doc;
							dfeDb = docDb.getDFe();
						}else {
							LOG.debug("documentoDFe nao possuia xml, somente dfe sera persistido.");
							verificarDadosAdicionaisDFe(doc.getDFe(), dfeDb);
							// Only the DFe is persisted and the document is dropped, so docDb
							// stays null for the return and the de-para call.
							emanager.persist(doc.getDFe());
							dfeDb = doc.getDFe();
						}
					}
				}
				LOG.trace("persistindo DePara.");
				// One de-para entry is written per stored object, mapping the source type and id
				// to the document and to the DFe.
				persistDePara(emanager, originalType, originalId, docDb);
				persistDePara(emanager, originalType, originalId, dfeDb);
				LOG.debug("concluido processando DocumentoDFe.");
				return docDb;
		} catch (PersistenceException ex) {
			String msg = String.format("Erro ao salvar novo registro %s", ex.getMessage());
			LOG_INCONSISTENCIAS.warn(msg);
			LOG_INCONSISTENCIAS.trace("Detalhe do erro:", ex);
			throw ex;
		} finally {
			MDC.remove("chave");
			MDC.remove("originalId");
			MDC.remove("originalType");
		}
	}
	
	/**
	 * Only NFe carries referenced NFes; every other type yields an immutable empty list.
	 */
	private List<NFeReferenciada> getNfesReferenciadas(DFe dfeDb ) {
		if (dfeDb instanceof NFe) {
			return ((NFe) dfeDb).getNfesReferenciadas();
		}
		return Collections.emptyList();
	}
	
	/**
	 * The list captured before XML mapping is put back only when its first element already has an
	 * id, meaning it came from the database. An empty or unsaved list leaves whatever the mapper
	 * produced. The cast holds because a non-empty list only comes from an NFe.
	 */
	private void garantirPreenchimentoNfeReferenciada(List<NFeReferenciada> listRef, DFe dfeDb) {
		if (CollectionUtils.isNotEmpty(listRef) && listRef.get(0).getId() != null) {
			((NFe) dfeDb).setNfesReferenciadas(listRef);
		}
	}

	/**
	 * Atualiza as informações do banco com as informações que vieram do documento.
	 * 
	 * @param dfeSource DFe recebido no documento
	 * @param dfeTarget DFe cadastrado no banco
	 */
	private void garantirPreenchimentoDFe(DFe dfeSource, DFe dfeTarget) {
		modelMapperGarantirPreenchimento.map(dfeSource, dfeTarget);
	}

	/**
	 * The stored key switches only from normal emission to contingency. Stored normal with
	 * incoming contingency takes the incoming key and type. Stored contingency with incoming
	 * normal keeps the stored values.
	 */
	private void atualizarChaveAcessoVigente(DocumentoDFe<DFe> doc, DFe dfeDb) {
		if (dfeDb.getTipoEmissaoType().isEmissaoNormal() && doc.getTipoEmissaoType().isContingencia()) {
			dfeDb.setChaveAcesso(doc.getChaveAcesso());
			dfeDb.setTipoEmissao(doc.getTipoEmissao());
		}
	}

	/**
	 * Unlike the DFe rule, the document key follows the incoming key in either direction whenever
	 * the two differ.
	 */
	private void atualizarChaveAcessoVigenteDocumentoDFe(DocumentoDFe<DFe> doc, DocumentoDFe docDFeDb) {
		if (!doc.getChaveAcesso().equals(docDFeDb.getChaveAcesso())) {
			docDFeDb.setChaveAcesso(doc.getChaveAcesso());
			docDFeDb.setTipoEmissao(doc.getTipoEmissao());
		}
	}

	/**
	 * The QR code is copied only between two NFCe instances, and only when the incoming one is
	 * non-null. The DFe status changes only if the occurrence business allows it, judged with the
	 * target's current emission type.
	 */
	public void atualizarStatusDfe(SyncContext context, DFe source, DFe target) {
		if (target instanceof NFCe && source instanceof NFCe) {
			NFCe nfceSource = (NFCe) source;
			NFCe nfceTarget = (NFCe) target;
			if (nfceSource.getQrcode() != null) {
				nfceTarget.setQrcode(nfceSource.getQrcode());
			}
		}

		if (getNegocioOcorrencia(context).podeAtualizarStatus(target, source, target.getTipoEmissaoType(), true)) {
			LOG.info(String.format("%s: %s atualizando STATUS_DFE de: %s para: %s", target.getClass().getSimpleName(), target.getChaveAcesso(), target.getStatusDFeType(), source.getStatusDFeType()));
			target.setStatusDFeType(source.getStatusDFeType());
		}
	}

	/**
	 * The stored print status decides whether the incoming one may replace it.
	 */
	private void atualizarStatusImpressao(DFe dfe, DFe dfeDb) {
		if (dfeDb.getStatusImpressaoType().podeAtualizarStatusImpressao(dfe.getStatusImpressaoType())) {
			LOG.info(String.format("Atualizando STATUS_IMPRESSAO de: %s para: %s", dfeDb.getStatusImpressao(), dfe.getStatusImpressao()));
			dfeDb.setStatusImpressao(dfe.getStatusImpressao());
		}
	}

	/**
	 * The exit register is copied only when all five fields are present; a partially filled
	 * incoming register is ignored entirely.
	 */
	private void atualizarRegistroSaidaDfe(DFe source, DFe target) {
		if (StringUtils.isNotBlank(source.getRegistroSaida().getUsuario())
				&& StringUtils.isNotBlank(source.getRegistroSaida().getNomeUsuario())
				&& source.getRegistroSaida().getData() != null
				&& source.getRegistroSaida().getPlaca() != null
				&& source.getRegistroSaida().getStatus() != null) {
			modelMapperGarantirPreenchimento.map(source.getRegistroSaida(), target.getRegistroSaida());
		}
	}

	/**
	 * An empty EntradaDFe is created on the target so the mapper has a destination. Four fields
	 * are required, with placa not among them, unlike the exit register.
	 */
	private void atualizarRegistroEntradaDfe(DFe source, DFe target) {		
		if (source instanceof NFe && target instanceof NFe) {
			NFe nfeSource = (NFe) source;
			NFe nfeTarget = (NFe) target;
			
			if (nfeTarget.getRegistroEntrada() == null) {
			    nfeTarget.setRegistroEntrada(new EntradaDFe());
            }
			
			if (StringUtils.isNotBlank(nfeSource.getRegistroEntrada().getUsuario())
					&& StringUtils.isNotBlank(nfeSource.getRegistroEntrada().getNomeUsuario())
					&& nfeSource.getRegistroEntrada().getData() != null
					&& nfeSource.getRegistroEntrada().getStatus() != null) {//verifica se o registroEntrada de DFe source está preenchido
				modelMapperGarantirPreenchimento.map(nfeSource.getRegistroEntrada(), nfeTarget.getRegistroEntrada());
			}
		}
	}

	private void atualizarManifesto(DFe source, DFe target) {
		if (source instanceof NFe && target instanceof NFe) {
			final NFe nfeSource = (NFe) source;
			final NFe nfeTarget = (NFe) target;

			if (podeAtualizarManifestoVigente(nfeSource, nfeTarget)) {
				nfeTarget.setManifestoVigente(nfeSource.getManifestoVigente());
			}
		}
	}

	/**
	 * The three conditions reduce to: the source is filled AND (the target is not filled OR the
	 * source is not ciência). Examples: target ciência and source ciência gives false; target
	 * another status and source ciência gives false; target ciência and source another status
	 * gives true.
	 */
	private boolean podeAtualizarManifestoVigente(final NFe nfeSource, final NFe nfeTarget) {
		boolean isSourcePreenchido = isManifestoDestinatarioPreenchido(nfeSource);
		boolean isTargetPreenchido = isManifestoDestinatarioPreenchido(nfeTarget);

		boolean isSourceCienciaOperacao = isManifestoCienciaOperacao(nfeSource);
		boolean isTargetCienciaOperacao = isManifestoCienciaOperacao(nfeTarget);

		if ((isSourcePreenchido && !isTargetPreenchido) ||
				(isSourcePreenchido && isTargetPreenchido && !isSourceCienciaOperacao && isTargetCienciaOperacao) ||
				(isSourcePreenchido && isTargetPreenchido && !isSourceCienciaOperacao && !isTargetCienciaOperacao)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Filled means a non-null status type and a non-blank user.
	 */
	private boolean isManifestoDestinatarioPreenchido(final NFe nfe) {
		if (nfe.getManifestoVigente().getStatusType() != null &&
				StringUtils.isNotBlank(nfe.getManifestoVigente().getUsuario())) {
			return true;
		}
		return false;
	}

	private boolean isManifestoCienciaOperacao(final NFe nfe) {
		return STATUS_MANIFESTO_VIGENTE.CIENCIA_OPERACAO.equals(nfe.getManifestoVigente().getStatusType());
	}

	/**
	 * A left join fetch loads conteudoCustomizado together with the DFe; only the first match is
	 * used.
	 */
	private DFe pesquisarDfe(final EntityManager emanager, final DocumentoDFe<? extends DFe> doc) {
		DFe dfe = null;
		Query query = emanager.createQuery(String.format("from %s dfe left join fetch dfe.conteudoCustomizado where dfe.chaveUnica = ?1", doc.getDFe().getClass().getName()));
		query.setParameter(P_CHAVE, doc.getDFe().getChaveUnica());
		query.setMaxResults(1);
		List<?> result = query.getResultList();
		if (!result.isEmpty()) {
			dfe = (DFe) result.get(0);
		}
		return dfe;
	}

	private DocumentoDFe<DFe> pesquisarDocumentoDfe(EntityManager emanager, DocumentoDFe<? extends DFe> doc) {
		DocumentoDFe<DFe> docDfe = null;
		// The entity name comes from the incoming document's runtime class, and the match needs
		// both the DFe unique key and the document's emission type.
		Query query = emanager.createQuery(String.format("from %s doc left join fetch doc.dfe dfe left join fetch dfe.conteudoCustomizado where dfe.chaveUnica = ?1 and doc.tipoEmissao = ?2", doc.getClass().getName()));
		query.setParameter(P_CHAVE, doc.getDFe().getChaveUnica());
		query.setParameter(P_TPEMI, doc.getDFe().getTipoEmissao());
		query.setMaxResults(1);
		List<?> result = query.getResultList();
		if (!result.isEmpty()) {
			docDfe = (DocumentoDFe<DFe>) result.get(0);
			docDfe.getDFe().getConteudoCustomizado();
		}
		return docDfe;
	}

	/**
	 * Verifica se deve atualizar o xml do DFe.
	 */
	private boolean deveSincronizarXmlToDFe(SyncContext context, DocumentoDFe<DFe> doc, DocumentoDFe<DFe> docDb) {
		// A null document type counts as proc, so such a stored record is replaced only through
		// the status rules.
		boolean documentoAtualProc = docDb.getTipoDocumentoType() == null || docDb.getTipoDocumentoType().isProc();
		boolean permiteAtualizarPorStatus = permiteAtualizarXmlPorStatusDFe(context, doc, docDb) || permiteAtualizarXmlPorStatusArquivo(doc, docDb);
		
		// Incoming XML is required. A stored non-proc document is always replaced by it; a stored
		// proc is replaced only when one of the two status rules allows it.
		if (StringUtils.isNotBlank(doc.getDados()) && (!documentoAtualProc || permiteAtualizarPorStatus)) {
			return true;
		}
		return false;
	}

	/**
	 *  Verifica se deve atualizar o xml do DFe atraves do status do DFe.
	 */
	private boolean permiteAtualizarXmlPorStatusDFe(SyncContext context, DocumentoDFe<DFe> doc, DocumentoDFe<DFe> docDb) {
		// This rule uses the same status check as atualizarStatusDfe, with the stored document's
		// emission type. It also requires the incoming XML to be a proc.
		boolean podeAtualizarStatusDFe = getNegocioOcorrencia(context).podeAtualizarStatus(docDb.getDFe(), doc.getDFe(), docDb.getTipoEmissaoType(), true);
		
		if (podeAtualizarStatusDFe && doc.getTipoDocumentoType().isProc()) {
			return true;
		}
		return false;
	}

	/**
	 *  Verifica se deve atualizar o xml do DFe atraves do status do arquivo (XML).
	 */
	private boolean permiteAtualizarXmlPorStatusArquivo(DocumentoDFe<DFe> doc, DocumentoDFe<DFe> docDb) {
		// This rule lets a valid file replace an invalid one when the DFe status is unchanged.
		// Example: both AUTORIZADA, incoming VALIDO, stored INVALIDO gives true.
		boolean sameStatusDFe = doc.getDFe().getStatusDFeType() == docDb.getDFe().getStatusDFeType();
		boolean newDocStatusArquivoValido = doc.getDFe().getStatusArquivoType() == STATUS_ARQUIVO.VALIDO;
		boolean currentDocStatusArquivoInvalido = docDb.getDFe().getStatusArquivoType() == STATUS_ARQUIVO.INVALIDO;
		
		if (sameStatusDFe && newDocStatusArquivoValido && currentDocStatusArquivoInvalido) {
			return true;
		}
		
		return false;
	}

	/**
	 * Converte o conteudo da mensagem xml e sincroniza com o DFe: {@link DFe}.
	 * 
	 * @param doc documento com o conteudo xml recebido
	 * @param dfeDb DFE cadastrado no banco, que vai ser atualizado com as mudanças do XML quando aplicavel.
	 */
	private void sincronizeXmlToDFe(DocumentoDFe<DFe> doc, DFe dfeDb) {
		// Referenced NFes are captured before mapping, because the XML mapper may replace the
		// list.
		List<NFeReferenciada> listRef  = getNfesReferenciadas(dfeDb);
		// The file status is updated before parsing, so it still changes if the XML fails to
		// parse.
		atualizarStatusArquivo(doc, dfeDb);
		try {
			if (doc.getTipoDocumentoType().isProc()) {
				mapearXmlProc(doc, dfeDb);
			} else if(doc.getTipoDocumentoType().isEnviDFe()){
				mapearXmlEnvi(doc, dfeDb);
			} else {
				mapearXmlDfe(doc, dfeDb);
			}
			garantirPreenchimentoNfeReferenciada(listRef, dfeDb);
		} catch (Exception e) {
			String msg = String.format("Conteudo do xml nao e valido para processamento entao nao sera sincronizado: %s", e.getMessage());
			LOG_INCONSISTENCIAS.warn(msg);
			LOG_INCONSISTENCIAS.trace("Detalhe do erro:", e);
			LOG.warn(msg, e);
		}
	}

	/**
	 * Both the protocol part and the DFe part must be present. Otherwise nothing is mapped and
	 * only a warning is logged.
	 */
	private void mapearXmlProc(DocumentoDFe<DFe> doc, DFe dfe) throws XmlWrapperException {
		String xml = doc.getDados();
		IXmlProcDFe procDFe = XmlWrapperFactory.getInstance().getXmlProcDFe(xml);
		if (procDFe.getXmlProtDFe() != null && procDFe.getXmlDFe() != null) {
			String numeroProtocolo = procDFe.getXmlProtDFe().getNumeroProtocolo();

			preencherMensagemFisco(dfe, procDFe);

			mapearXmlDFe(dfe, procDFe.getXmlDFe(), numeroProtocolo);
		} else {
			LOG_INCONSISTENCIAS.warn("DFE com conteudo da mensagem xml nao e um XML Proc valido e sera: DESCONSIDERADO");
		}
	}

	private void preencherMensagemFisco(final DFe dfe, final IXmlProcDFe procDFe) {
		if(dfe instanceof AbstractNFe && procDFe.getXmlProtDFe() instanceof IXmlProtNFe) {
			IXmlProtNFe xmlProtNfe = (IXmlProtNFe) procDFe.getXmlProtDFe();
			AbstractNFe nfe = (AbstractNFe) dfe;

			nfe.setMensagemFisco(xmlProtNfe.getMensagemFisco());
			nfe.setCodigoMensagemFisco(xmlProtNfe.getCodigoMensagemFisco());
		}
	}

	private void mapearXmlEnvi(DocumentoDFe<DFe> doc, DFe dfeDb) throws XmlWrapperException {
		String xml = doc.getDados();
		IXmlEnviDFe enviDFe = XmlWrapperFactory.getInstance().getXmlEnviDFe(xml);
		// When the incoming entity carries protocol data, a proc is built from it. That also
		// replaces the document's dados; atualizarDadosProc then takes the protocol fields from it
		// or falls back to the entity's values.
		IXmlProcDFe proc = converterXmlParaProc(doc, enviDFe.getDFe());
		atualizarDadosProc(dfeDb, proc, doc.getDFe());
		mapearXmlDFe(dfeDb, enviDFe.getDFe(), null);
	}

	private void mapearXmlDfe(DocumentoDFe<DFe> docAlterado, DFe dfeDb) throws XmlWrapperException {
		String xml = docAlterado.getDados();
		IXmlDFe xmlDfe = XmlWrapperFactory.getInstance().getXmlDFe(xml);
		IXmlProcDFe proc = converterXmlParaProc(docAlterado, xmlDfe);
		atualizarDadosProc(dfeDb, proc, docAlterado.getDFe());
		mapearXmlDFe(dfeDb, xmlDfe, null);
	}

	/**
	 * A null incoming status is ignored. The stored status is replaced when it is null, or when
	 * the stored status reports it may be revalidated. Example: stored INVALIDO permitting
	 * revalidation with incoming VALIDO gives VALIDO.
	 */
	private void atualizarStatusArquivo(DocumentoDFe<DFe> docAlterado, DFe dfeDb) {
		STATUS_ARQUIVO novoStatus = docAlterado.getDFe().getStatusArquivoType();
		STATUS_ARQUIVO statusAtual = dfeDb.getStatusArquivoType();

		if (novoStatus != null && novoStatus != statusAtual) {
			if (statusAtual == null) {
				dfeDb.setStatusArquivoType(novoStatus);
			} else if (statusAtual.isPermiteRevalidar()) {
				dfeDb.setStatusArquivoType(novoStatus);
			}
		}
	}

	/**
	 * The casts assume the wrapper type matches the entity type. A mismatch throws
	 * ClassCastException, which is caught in sincronizeXmlToDFe. For an unknown type only a
	 * warning is logged, but the protocol and autorizados steps still run.
	 */
	private void mapearXmlDFe(DFe dfe, IXmlDFe xmlDFe, String numeroProtocolo) {
		if (dfe instanceof NFe) {
			ModelMapperFactory.getInstance().getXmlNfeTypeMapper().map((IXmlNFe) xmlDFe, (NFe) dfe);
		} else if (dfe instanceof CTe) {
			ModelMapperFactory.getInstance().getXmlCteTypeMapper().map((IXmlCTe) xmlDFe, (CTe) dfe);
		} else if (dfe instanceof NFCe) {
			ModelMapperFactory.getInstance().getXmlNfceTypeMapper().map((IXmlNFe) xmlDFe, (NFCe) dfe);
		} else if (dfe instanceof MDFe) {
			ModelMapperFactory.getInstance().getXmlMdfeTypeMapper().map((IXmlMDFe) xmlDFe, (MDFe) dfe);
		} else {
			LOG_INCONSISTENCIAS.warn("Conteudo do xml nao e valido para processamento entao nao sera sincronizado");
		}

		// The envi and plain paths pass null, which leaves the stored protocol number for
		// atualizarDadosProc to set.
		if (numeroProtocolo != null) {
			dfe.setNumeroProtocolo(numeroProtocolo);
		}

		preencherAutorizados(dfe, xmlDFe);
	}

	/**
	 * A proc is built only when the incoming entity has a non-blank protocol number and a receipt
	 * date. As a side effect, the document's dados and tipo are replaced with the generated proc
	 * XML. Otherwise the method returns null and the document is left untouched.
	 */
	private IXmlProcDFe converterXmlParaProc(final DocumentoDFe<DFe> doc, IXmlDFe xmlDfe) throws XmlWrapperException {
		XmlWrapperFactory factory = XmlWrapperFactory.getInstance();
		DFe dfe = doc.getDFe();
		String versao = dfe.getVersaoAplicativoSefaz();
		String nProt = dfe.getNumeroProtocolo();
		Integer cStat = dfe.getCstat();
		Date dhRecbto = dfe.getDataProcessamento();
		String timeZoneDhRecbto = dfe.getTimeZoneDataProcessamento();
		String mensagemFisco = null;
		String codigoMensagemFisco = null;

		if(dfe instanceof AbstractNFe) {
			final AbstractNFe nfe = (AbstractNFe) dfe;
			mensagemFisco = nfe.getMensagemFisco();
			codigoMensagemFisco = nfe.getCodigoMensagemFisco();
		}

		if (StringUtils.isNotBlank(nProt) && dhRecbto != null) {
			LOG.debug("documento possui nProt e entao sera convertido para XmlProc");
			IXmlProcDFe xmlProc = factory.getXmlProcDFe(xmlDfe, versao, dhRecbto, timeZoneDhRecbto, nProt, cStat, mensagemFisco, codigoMensagemFisco);
			String xml = xmlProc.getXmlText();
			doc.setDados(xml);
			doc.setTipoDocumentoType(TIPO_DOCUMENTO.identificaTipoDocumento(xml));
			return xmlProc;
		}

		return null;
	}

	/**
	 * With a proc, six protocol fields are copied from it. Without one, only cstat and the
	 * processing date are copied, and each only when the incoming entity has it.
	 */
	private void atualizarDadosProc(DFe dfeDb, IXmlProcDFe proc, DFe dfeAlterado) {
		if (proc != null) {
			dfeDb.setCstat(proc.getXmlProtDFe().getCstat());
			dfeDb.setMotivo(proc.getXmlProtDFe().getXMotivo());
			dfeDb.setVersaoAplicativoSefaz(proc.getXmlProtDFe().getVersaoAplicativoSefaz());
			dfeDb.setDataProcessamento(proc.getXmlProtDFe().getDataProcessamento());
			dfeDb.setDigestValue(proc.getXmlProtDFe().getDigestValue());
			dfeDb.setNumeroProtocolo(proc.getXmlProtDFe().getNumeroProtocolo());
		} else {
			if (dfeAlterado.getCstat() != null) {
				dfeDb.setCstatType(dfeAlterado.getCstatType());
			}

			if (dfeAlterado.getDataProcessamento() != null) {
				dfeDb.setDataProcessamento(dfeAlterado.getDataProcessamento());
			}
		}
	}

	/**
	 * autorizados are filled only once.
	 */
	private void preencherAutorizados(DFe dfe, IXmlDFe xmlDFe) {
		// Se contiver algum autorizado significa que ja foi preenchido, portanto nao e necessario voltar a processar
		if(dfe.getAutorizados() != null && !dfe.getAutorizados().isEmpty()) {
			return;
		}

		if(dfe instanceof NFe) {
			NFeXmlWrapperToEntity.getInstance().preencherAutorizados((NFe) dfe, (IXmlNFe) xmlDFe);
		} else if(dfe instanceof NFCe) {
			NFCeXmlWrapperToEntity.getInstance().preencherAutorizados((NFCe) dfe, (IXmlNFe) xmlDFe);
		} else if(dfe instanceof MDFe) {
			MDFeXmlWrapperToEntity.getInstance().preencherAutorizados((MDFe) dfe, (IXmlMDFe) xmlDFe);
		} else if(dfe instanceof CTe) {
			CTeXmlWrapperToEntity.getInstance().preencherAutorizados((CTe) dfe, (IXmlCTe) xmlDFe);
		}
	}


	/**
	 * The receipt confirmation is merged only between two AbstractNFe instances or two CTe
	 * instances; other pairs are left as they are.
	 */
	private void atualizarReconhecimentoDFe(DFe source, DFe target) {
		if (source instanceof AbstractNFe && target instanceof AbstractNFe) {
		    ConfirmacaoRecebimentoDFe recebimentoSource = ((AbstractNFe) source).getConfirmacaoRecebimento();
			ConfirmacaoRecebimentoDFe recebimentoTarget = ((AbstractNFe) target).getConfirmacaoRecebimento();
			
			((AbstractNFe) target).setConfirmacaoRecebimento(atualizarReconhecimento(recebimentoSource, recebimentoTarget));
			
		} else if (source instanceof CTe && target instanceof CTe) {
			ConfirmacaoRecebimentoDFe recebimentoSource = ((CTe) source).getConfirmacaoRecebimento();
			ConfirmacaoRecebimentoDFe recebimentoTarget = ((CTe) target).getConfirmacaoRecebimento();
			
			((CTe) target).setConfirmacaoRecebimento(atualizarReconhecimento(recebimentoSource, recebimentoTarget));
		}
	}

	/**
	 * A null stored confirmation adopts the incoming object itself. Otherwise only blank stored
	 * fields are filled. A null incoming confirmation returns null, which the caller sets on the
	 * target.
	 */
	private ConfirmacaoRecebimentoDFe atualizarReconhecimento(ConfirmacaoRecebimentoDFe recebimentoSource, ConfirmacaoRecebimentoDFe recebimentoTarget) {
		
		if (recebimentoSource != null) {
			if (recebimentoTarget == null) {
				return recebimentoSource;
			}
			
			if (recebimentoTarget.getData() == null && recebimentoSource.getData() != null) {
				recebimentoTarget.setData(recebimentoSource.getData());
			}
			
			if (StringUtils.isBlank(recebimentoTarget.getUsuario()) && StringUtils.isNotBlank(recebimentoSource.getUsuario())) {
				recebimentoTarget.setUsuario(recebimentoSource.getUsuario());
			}
			
			if (StringUtils.isBlank(recebimentoTarget.getNomeUsuario()) && StringUtils.isNotBlank(recebimentoSource.getNomeUsuario())) {
				recebimentoTarget.setNomeUsuario(recebimentoSource.getNomeUsuario());
			}
			
			return recebimentoTarget;
		}
		return null;
	}

	private void atualizarLote(DFe dFe, DFe dfeDb) {
	    Lote loteAtual = dfeDb.getLote();
        Lote loteNovo = dFe.getLote();
        
        // For each lote text field, a non-blank incoming value wins, and a blank stored value
        // takes the incoming value even when that is blank. Example: stored idLote "A" with blank
        // incoming keeps "A"; incoming "B" gives "B".
        if (StringUtils.isBlank(loteAtual.getIdLote()) || StringUtils.isNotBlank(loteNovo.getIdLote())) {
            loteAtual.setIdLote(loteNovo.getIdLote());
        }
        
        if (StringUtils.isBlank(loteAtual.getNomeArquivo()) || StringUtils.isNotBlank(loteNovo.getNomeArquivo())) {
            loteAtual.setNomeArquivo(loteNovo.getNomeArquivo());
        }

        if (StringUtils.isBlank(loteAtual.getNumeroRecibo()) || StringUtils.isNotBlank(loteNovo.getNumeroRecibo())) {
            loteAtual.setNumeroRecibo(loteNovo.getNumeroRecibo());  
        }
	    
        // Same rule for sincrono: an incoming non-null value wins, and a null stored value is
        // always replaced.
        if (loteAtual.getSincrono() == null || loteNovo.getSincrono() != null) {
            loteAtual.setSincrono(loteNovo.getSincrono());
        }
        loteAtual.setStatusLoteTypeConsiderandoStatusDFe(loteNovo.getStatusLoteType(), dfeDb.getStatusDFeType());
	}

	private void verificarDadosAdicionaisDFe(DFe dfeSource, DFe dfeTarget) {
		verificarConteudoCustomizado(dfeSource, dfeTarget);
		setNFeInNFesReferenciados(dfeSource, dfeTarget);
	}

	/**
	 * Applies only when the source content has both a type and an XML and a target exists. A
	 * stored content of the same type keeps its XML even if the incoming XML differs. A missing
	 * stored content adopts the source object and links it to the target. In every other case the
	 * source's own content is linked to the source.
	 */
	private void verificarConteudoCustomizado(DFe dfeSource, DFe dfeTarget) {
		if(dfeSource.getConteudoCustomizado() != null && 
				StringUtils.isNotBlank(dfeSource.getConteudoCustomizado().getTipoXmlCustomizado()) && 
				StringUtils.isNotBlank(dfeSource.getConteudoCustomizado().getXmlCustomizado()) && dfeTarget != null) {
			if (dfeTarget.getConteudoCustomizado() != null) {
				if (!dfeSource.getConteudoCustomizado().getTipoXmlCustomizado().equals(dfeTarget.getConteudoCustomizado().getTipoXmlCustomizado())) {
					dfeTarget.getConteudoCustomizado().setTipoXmlCustomizado(
							dfeSource.getConteudoCustomizado().getTipoXmlCustomizado());
					dfeTarget.getConteudoCustomizado().setXmlCustomizado(
							dfeSource.getConteudoCustomizado().getXmlCustomizado());
					dfeTarget.getConteudoCustomizado().setDataCriacao(
							dfeSource.getConteudoCustomizado().getDataCriacao());
					dfeTarget.getConteudoCustomizado().setTipoMigracao(
							dfeSource.getConteudoCustomizado().getTipoMigracao());
				}
			} else {
				dfeTarget.setConteudoCustomizado(dfeSource.getConteudoCustomizado());
				setConteudoCustomizadoDFe(dfeTarget);
			}
		} else {
			setConteudoCustomizadoDFe(dfeSource);
		}
		// Source content with blank type and blank XML is dropped so that no empty custom-content
		// row is persisted with the source DFe.
		if (dfeSource.getConteudoCustomizado() != null && StringUtils.isBlank(dfeSource.getConteudoCustomizado().getTipoXmlCustomizado())
				&& StringUtils.isBlank(dfeSource.getConteudoCustomizado().getXmlCustomizado())) {
			dfeSource.setConteudoCustomizado(null);
		}
	}

	/**
	 * Sets the content's back-reference according to the DFe model type. It also fills a missing
	 * access key from the DFe and a missing creation date with the current time.
	 */
	private void setConteudoCustomizadoDFe(final DFe dfe) {
		if (dfe.getConteudoCustomizado() != null) {
			if (dfe.getModeloType().isNfe()) {
				((NFe) dfe).getConteudoCustomizado().setDfe((NFe) dfe);
			} else if (dfe.getModeloType().isNfce()) {
				((NFCe) dfe).getConteudoCustomizado().setDfe((NFCe) dfe);
			} else if (dfe.getModeloType().isCte()) {
				((CTe) dfe).getConteudoCustomizado().setDfe((CTe) dfe);
			} else if(dfe.getModeloType().isMdfe()){
				((MDFe) dfe).getConteudoCustomizado().setDfe((MDFe) dfe);
			}
			if (StringUtils.isEmpty(dfe.getConteudoCustomizado().getChaveAcesso())) {
				dfe.getConteudoCustomizado().setChaveAcesso(dfe.getChaveAcesso());
			}
			if (dfe.getConteudoCustomizado().getDataCriacao() == null) {
				dfe.getConteudoCustomizado().setDataCriacao(new Date());
			}
		}
	}

	private void atualizarStatusNoov(DFe source, DFe target) {
		// Once the stored status is enviado com sucesso it is frozen; before that, the incoming
		// value always replaces it, null included.
		if (target.getNoovStatusType() == null || !target.getNoovStatusType().isEnviadoComSucesso()) {
			target.setNoovStatus(source.getNoovStatus());
		}
	}

	/**
	 * The back-reference goes to the target when one is given, else to the source. Only references
	 * without one are set, and the target is cast to NFe whenever the source is an NFe.
	 */
	private void setNFeInNFesReferenciados(DFe source, DFe target) {
		if (source instanceof NFe) {
			NFe nfe;
			if (target != null) {
				nfe = (NFe) target;
			} else {
				nfe = (NFe) source;
			}
			if (CollectionUtils.isNotEmpty(nfe.getNfesReferenciadas())) {
				for (NFeReferenciada ref : nfe.getNfesReferenciadas()) {
					if (ref.getNFe() == null) {
						ref.setNFe(nfe);
					}
				}
			}
		}
	}

	private void atualizarRetornoSefaz(DFe source, DFe target) {
		if(deveAlterarSituacaoSefaz(source.getCstatType(), target.getCstatType())) {
			target.setCstatType(source.getCstatType());
		}
	}

	private void atualizarMensagemFisco(DFe source, DFe target) {
		if(source instanceof AbstractNFe && target instanceof AbstractNFe) {
			final AbstractNFe nfeSource = (AbstractNFe) source;
			final AbstractNFe nfeTarget = (AbstractNFe) target;

			// The message and its code are copied together, and only when both are non-blank.
			if(StringUtils.isNoneBlank(nfeSource.getMensagemFisco(), nfeSource.getCodigoMensagemFisco())) {
				nfeTarget.setMensagemFisco(nfeSource.getMensagemFisco());
				nfeTarget.setCodigoMensagemFisco(nfeSource.getCodigoMensagemFisco());
			}
		}
	}

	/**
	 * Final means homologated cancellation, denied use, or code 132.
	 */
	private boolean isSituacaoSefazFinal(final Mensagem situacaoSefaz) {
		if(situacaoSefaz == null) {
			return false;
		}

		boolean encerramentoHomologado = situacaoSefaz.getCodigo() == 132;

		if (!situacaoSefaz.isCancelamentoHomologado() && !situacaoSefaz.isUsoDenegado() && !encerramentoHomologado) {
			return false;
		}

		return true;
	}

	/**
	 * Objects are compared by reference. The change is refused when the new value is null or the
	 * same object, or when the current one is final. Otherwise it goes through when the current
	 * one is null or the new one is final. Between non-final values, an authorized current value
	 * is kept; anything else is replaced.
	 */
	private boolean deveAlterarSituacaoSefaz(final Mensagem novaSituacaoSefaz, final Mensagem situacaoAtualSefaz) {
		if(novaSituacaoSefaz != null && novaSituacaoSefaz != situacaoAtualSefaz) {
			if(situacaoAtualSefaz == null) {
				return true;
			} else if(isSituacaoSefazFinal(situacaoAtualSefaz)) { // Se a situação atual é uma situação final (homologado, denegado, ...) então não se altera a mesma
				return false;
			} else if(isSituacaoSefazFinal(novaSituacaoSefaz)) { // Se a nova situação é uma situação final (homologado, denegado, ...) então se altera a mesma
				return true;
			} else { // Se a situação não é final, então valida se a atual é uma homologação
				return !situacaoAtualSefaz.isAutorizacaoHomologada();
			}
		}

		return false;
	}
}
