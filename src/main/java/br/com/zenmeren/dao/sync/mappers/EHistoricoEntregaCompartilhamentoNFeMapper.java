/*
 * Configures ModelMapper to turn a delivery-history entity into an NFe sharing record, filling
 * both the nested DFe and the sharing's own fields. All rules live in configure(), which
 * ModelMapper runs when this PropertyMap is registered; the getter and setter calls there are
 * recorded against proxies rather than run on real objects. Most DFe data comes from the entity's
 * eMeRecebida, some of it through converters or null and custom conditions, and a block of DFe
 * properties is skipped. Sharing fields come from the entity itself plus several fixed constants.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.conditions.MaiorQue;
import br.com.zenmeren.dao.sync.converters.CStatCodigoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.CStatDescricaoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.ChaveAcessoUnicaMapConverter;
import br.com.zenmeren.dao.sync.converters.EMeRecebidaTipoOrigemMapConverter;
import br.com.zenmeren.dao.sync.converters.OrigemEntregaOrigemCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusDFEMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntregaStatusCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StringMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoEmissaoEnumMapConverter;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_LOTE;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoNFe;

import org.modelmapper.Conditions;
import org.modelmapper.PropertyMap;

/**
 * Destination properties not named in configure() are left to the ModelMapper instance's own
 * implicit matching unless they are skipped.
 */
public class EHistoricoEntregaCompartilhamentoNFeMapper extends PropertyMap<EHistoricoEntrega, CompartilhamentoNFe> {

	@Override
	protected void configure() {
		// statusArquivo and statusDFeType are filled explicitly below, so their sibling properties
		// statusArquivoType and statusDFe are excluded from the mapping.
		skip().getDFe().setStatusArquivoType(null);
		skip().getDFe().setStatusDFe(null);
		
		map().getDFe().setId(source.geteMeRecebida().getId());
		// The converter receives the whole eMeRecebida rather than one field, so the converter
		// decides which of its values make up the unique key.
		using(new ChaveAcessoUnicaMapConverter()).map(source.geteMeRecebida(),destination.getDFe().getChaveUnica());
		// Every mapped DFe gets the batch status LOTE_PROCESSADO whatever the source holds.
		map().getDFe().getLote().setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);
		map().getDFe().setStatusArquivo(source.geteMeRecebida().getStatusArquivoAutorizacaoInt());
		map().getDFe().getRegistroEntrada().setData(source.geteMeRecebida().getDataHoraEntrada());
		// These three are conditional: when the source value is null the destination property is
		// not written.
		when(Conditions.isNotNull()).map().getDFe().setNumeroProtocolo(String.valueOf(source.geteMeRecebida().getNProt()));
		when(Conditions.isNotNull()).map().getDFe().setMensagemFisco(source.geteMeRecebida().getMensagemFisco());
		when(Conditions.isNotNull()).map().getDFe().setCodigoMensagemFisco(source.geteMeRecebida().getCodigoMensagemFisco());
		map().getDFe().setChaveAcesso(source.geteMeRecebida().getChaveAcessoString());
		map().getDFe().setDataEmissao(source.geteMeRecebida().getDataHoraEmissao());
		map().getDFe().setDataRecebimento(source.geteMeRecebida().getDataHoraRecebimento());
		
		map().getDFe().setDocumentoEmitente(source.geteMeRecebida().getDocumentoEmitenteString());
		
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialEmitente(source.geteMeRecebida().getRazaoSocialEmitente());
		using(new CStatCodigoRecebeConverter(MODELO_ME.NFE)).map(source.geteMeRecebida(),destination.getDFe().getCstat());
		using(new CStatDescricaoRecebeConverter(MODELO_ME.NFE)).map(source.geteMeRecebida(),destination.getDFe().getMotivo());
		
		map().getDFe().setNaturezaOperacao(source.geteMeRecebida().getNaturezaOperacao());
		//mapeia a UF do emitente da origem quando informada
		when(Conditions.isNotNull()).map(source.geteMeRecebida().getUfEmitente()).getDFe().setUfEmitente(null);
		
		map().getDFe().setNumero(source.geteMeRecebida().getNumDocFiscal());
		map().getDFe().setSerie(source.geteMeRecebida().getSerie());
		map().getDFe().setTipoAmbiente(source.geteMeRecebida().getTipoAmbienteInt());
		using(new TipoEmissaoEnumMapConverter()).map(source.geteMeRecebida().getTipoEmissao(),destination.getDFe().getTipoEmissao());
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialDestinatario(source.geteMeRecebida().getRazaoSocialDestinatario());
		map().getDFe().setDocumentoDestinatario(source.geteMeRecebida().getDocumentoDestinatarioString());
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialTransportador(source.geteMeRecebida().getRazaoSocialTransportador());
		map().getDFe().setDocumentoTransportador(source.geteMeRecebida().getDocumentoTransportadorString());
		
		map().getDFe().getConfirmacaoRecebimento().setData(source.geteMeRecebida().getDataHoraConfirmacaoRecebimento());
		map().getDFe().setDataProcessamento(source.geteMeRecebida().getDataHoraProcessamento());
		
		// The preferred NFe version is looked up once while configure runs, so the same value is
		// handed to the converter for every object this map later converts.
		VERSAO_ME versao = VERSAO_ME.getVersaoPreferida(MODELO_ME.NFE, true);
		using(new StringMapConverter(versao.getVersao())).map().getDFe().setVersao(source.geteMeRecebida().getVersaoDocumentoAutorizacao());
		
		// The origin type is derived by a converter from the whole eMeRecebida, while the origin
		// date and public upload protocol are copied directly into the same Origem.
		using(new EMeRecebidaTipoOrigemMapConverter()).map(source.geteMeRecebida(),destination.getDFe().getOrigem().getTipoType());
		
		map().getDFe().getOrigem().setDataCriacao(source.geteMeRecebida().getDataHoraCriacao());
		map(source.geteMeRecebida().getProtocoloUploadPublico(), destination.getDFe().getOrigem().getProtocolo());
		
		// The document status is written to statusDFeType through the converter; statusDFe itself
		// was skipped at the top.
		using(new StatusDFEMapConverter()).map(source.geteMeRecebida().getStatusDocumento(),destination.getDFe().getStatusDFeType());
		
		map().getDFe().setTipo(source.geteMeRecebida().getTipoNota());
		
		map().getDFe().setStatusDiagnosticoTributario(source.geteMeRecebida().getVaccineStatusInt());
		
		when(Conditions.isNotNull()).map().getDFe().getConfirmacaoRecebimento().setUsuario(source.geteMeRecebida().getUsuarioRespConfirmacaoRecebimento().getLogin());
		when(Conditions.isNotNull()).map().getDFe().getConfirmacaoRecebimento().setNomeUsuario(source.geteMeRecebida().getUsuarioRespConfirmacaoRecebimento().getUsername());
		
		// The current manifest is filled field by field: date, login and name need a non-null
		// value, while the status is copied only when the MaiorQue(0) condition accepts it.
		when(Conditions.isNotNull()).map().getDFe().getManifestoVigente().setData(source.geteMeRecebida().getDataCienciaOperacao());
		when(new MaiorQue(0)).map().getDFe().getManifestoVigente().setStatus(source.geteMeRecebida().getManifestoDestinatarioInt());
		when(Conditions.isNotNull()).map().getDFe().getManifestoVigente().setUsuario(source.geteMeRecebida().getUsuarioManifesto().getLogin());
		when(Conditions.isNotNull()).map().getDFe().getManifestoVigente().setNomeUsuario(source.geteMeRecebida().getUsuarioManifesto().getUsername());
		
		map().getDFe().getRegistroEntrada().setUsuario(source.geteMeRecebida().getUsuarioRespRegistroEntrada().getLogin());
		map().getDFe().getRegistroEntrada().setNomeUsuario(source.geteMeRecebida().getUsuarioRespRegistroEntrada().getUsername());
		// The entry status goes to statusType only when non-null; the plain status property is
		// skipped in the block below.
		when(Conditions.isNotNull()).map(source.geteMeRecebida().getStatusEntrada(),destination.getDFe().getRegistroEntrada().getStatusType());

		map().getDFe().setValorTotal(source.geteMeRecebida().getValorTotalDocumento());
		
		map().getDFe().setDigestValue(source.geteMeRecebida().getDigestValue());
		map().getDFe().setNoovStatus(source.geteMeRecebida().getNoovStatusInt());
		
		//propriedades do DFe ignoradas no mapeamento
		skip().getDFe().getRegistroEntrada().setStatus(null);
		// None of these DFe properties gets a value from this map; skipping them keeps implicit
		// matching from filling them from same-named source properties.
		skip().getDFe().setNomeFantasiaEmitente(null);
		skip().getDFe().setVersaoAplicativoEmitente(null);
		skip().getDFe().setRegimeTributarioEmitente(null);
		skip().getDFe().setInscricaoEstadualEmitente(null);
		skip().getDFe().setTempoAutorizacao(null);
		skip().getDFe().setFinalidade(null);
		skip().getDFe().setCfop(null);
		skip().getDFe().setIndicadorPagamento(null);
		skip().getDFe().setIndicadorConsumidorFinal(null);
		skip().getDFe().setIndicadorPresenca(null);
		skip().getDFe().setValorIcms(null);
		skip().getDFe().setValorIcmsSubstituicao(null);
		skip().getDFe().setValorTributos(null);
		skip().getDFe().setModalidadeFrete(null);
		skip().getDFe().setPlacaVeiculo(null);
		skip().getDFe().setUfVeiculo(null);
		skip().getDFe().setUfDestinatario(null);
		skip().getDFe().setNomeOrgaoAvulsa(null);
		skip().getDFe().setDocumentoOrgaoAvulsa(null);
		skip().getDFe().setUfOrgaoAvulsa(null);
		skip().getDFe().setUfTransportador(null);
		skip().getDFe().setDataContingencia(null);
		skip().getDFe().setJustificativaContingencia(null);

		//atributos do compartilhamento
		map().setId(source.getId());
		// Sharing-level fields come from the history entity itself, except chaveAcesso and
		// tipoAmbiente, which repeat the eMeRecebida values also written to the DFe.
		map().setData(source.getDhEntrega());
		map().setConversor(source.getConversor());
		map().setRenomeador(source.getRenomeador());
		map().setCondicoes(source.getCondicoes());
		map().setEntregador(source.getEntregador());
		map().setUsuario(source.getUsuario().getUsername());
		map().setChaveAcesso(source.geteMeRecebida().getChaveAcessoString());
		map().setTipoAmbiente(source.geteMeRecebida().getTipoAmbienteInt());
		// Every sharing built here is typed JMS and gets PDF, XML and automatic flags of false and
		// an empty description and properties, regardless of the source.
		map().setTipoType(TIPO_COMPARTILHAMENTO.JMS);
		
		map().setCompartilhouPdf(false);
		map().setCompartilhouXml(false);
		map().setAutomatico(false);
		map().setDescricaoStatus("");
		map().setPropriedades("");
		
		map().setTipoDocumento(source.getCodTipoDoc());
		
		// Status and origin are translated by converters from the entity's own status and origin,
		// not from eMeRecebida.
		using(new StatusEntregaStatusCompartilhamentoConverter()).map(source.getStatus(), destination.getStatus());
		using(new OrigemEntregaOrigemCompartilhamentoConverter()).map(source.getOrigem(), destination.getOrigem());
	}
}
