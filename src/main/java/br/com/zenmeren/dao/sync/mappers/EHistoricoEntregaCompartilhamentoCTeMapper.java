/*
 * Turns a delivery history record (EHistoricoEntrega) into a CompartilhamentoCTe through
 * ModelMapper. The nested DFe is filled almost entirely from the received document reached through
 * geteMeRecebida(). The top-level share fields come from the delivery record itself, plus a few
 * fixed values. Custom converters handle the unique key, status codes and descriptions, origin
 * types and string values. Mappings wrapped in when(Conditions.isNotNull()) are applied only when
 * the source value is non-null, and skipped properties are kept out of implicit matching.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.CStatCodigoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.CStatDescricaoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.ChaveAcessoUnicaMapConverter;
import br.com.zenmeren.dao.sync.converters.EMeRecebidaTipoOrigemMapConverter;
import br.com.zenmeren.dao.sync.converters.OrigemEntregaOrigemCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntregaStatusCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StringMapConverter;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_LOTE;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;

import org.modelmapper.Conditions;
import org.modelmapper.PropertyMap;

public class EHistoricoEntregaCompartilhamentoCTeMapper extends PropertyMap<EHistoricoEntrega, CompartilhamentoCTe> {
	
	@Override
	protected void configure() {
		// The DFe id comes from the received document, while the share's own id comes from the
		// delivery record further down.
		map().getDFe().setId(source.geteMeRecebida().getId());
		
		// Formata chave unica compartilhamento.
		using(new ChaveAcessoUnicaMapConverter()).map(source.geteMeRecebida(), destination.getDFe().getChaveUnica());
		
		// Campos Padrão
		map().getDFe().getLote().setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);
		map().getDFe().setStatusArquivo(source.geteMeRecebida().getStatusArquivoAutorizacaoInt());
		// Registro de Entrada
		map().getDFe().getRegistroEntrada().setData(source.geteMeRecebida().getDataHoraEntrada());
		when(Conditions.isNotNull()).map().getDFe().setNumeroProtocolo(String.valueOf(source.geteMeRecebida().getNProt()));
		
		// JMS: Campos CTe
		map().getDFe().setChaveAcesso(source.geteMeRecebida().getChaveAcessoString());
		map().getDFe().setDataEmissao(source.geteMeRecebida().getDataHoraEmissao());
		map().getDFe().setDataRecebimento(source.geteMeRecebida().getDataHoraRecebimento());
		map().getDFe().setDocumentoEmitente(source.geteMeRecebida().getDocumentoEmitenteString());
		
		// Like the key converter, both CStat converters take the whole received document and are
		// fixed to the CT-e model.
		using(new CStatCodigoRecebeConverter(MODELO_ME.CTE)).map(source.geteMeRecebida(), destination.getDFe().getCstat());
		using(new CStatDescricaoRecebeConverter(MODELO_ME.CTE)).map(source.geteMeRecebida(), destination.getDFe().getMotivo());
		map().getDFe().setNaturezaOperacao(source.geteMeRecebida().getNaturezaOperacao());
		// The map(source) form takes its value from the argument, so the null passed to the setter
		// only marks the destination path. With the condition, a null UF leaves the destination
		// untouched.
		when(Conditions.isNotNull()).map(source.geteMeRecebida().getUfEmitente()).getDFe().setUfEmitente(null);
		map().getDFe().setNumero(source.geteMeRecebida().getNumDocFiscal());
		map().getDFe().setSerie(source.geteMeRecebida().getSerie());
		map().getDFe().setTipoAmbiente(source.geteMeRecebida().getTipoAmbienteInt());
		map(source.geteMeRecebida().getChaveAcesso().getTipoEmissao(), destination.getDFe().getTipoEmissao());
		// The same converter class is built with 60 here and for the issuer name below, but with a
		// version string for the version mapping.
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialDestinatario(source.geteMeRecebida().getRazaoSocialDestinatario());
		map().getDFe().setDocumentoDestinatario(source.geteMeRecebida().getDocumentoDestinatarioString());
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialEmitente(source.geteMeRecebida().getRazaoSocialEmitente());
		// Campos da Confirmação de Recebimento
		map().getDFe().getConfirmacaoRecebimento().setData(source.geteMeRecebida().getDataHoraConfirmacaoRecebimento());
		
		map().getDFe().setDataProcessamento(source.geteMeRecebida().getDataHoraProcessamento());
		// This is ordinary Java run during configure(), so the preferred CT-e version is read once
		// when the map is set up, not for each mapped object.
		VERSAO_ME versaoPreferida = VERSAO_ME.getVersaoPreferida(MODELO_ME.CTE, true);
		using(new StringMapConverter(versaoPreferida.getVersao())).map().getDFe().setVersao(source.geteMeRecebida().getVersaoDocumentoAutorizacao());
		// Campos do Registro de Entrada
		using(new EMeRecebidaTipoOrigemMapConverter()).map(source.geteMeRecebida(), destination.getDFe().getOrigem().getTipoType());
		map().getDFe().getOrigem().setDataCriacao(source.geteMeRecebida().getDataHoraCriacao());
		map(source.geteMeRecebida().getProtocoloUploadPublico(), destination.getDFe().getOrigem().getProtocolo());
		
		//Campos Success
		when(Conditions.isNotNull()).map(source.geteMeRecebida().getStatusDocumento(), destination.getDFe().getStatusDFeType());
		map().getDFe().setTipo(source.geteMeRecebida().getTipoNota());
		// Campos Confirmação de Recebimento Success
		when(Conditions.isNotNull()).map().getDFe().getConfirmacaoRecebimento().setUsuario(source.geteMeRecebida().getUsuarioRespConfirmacaoRecebimento().getLogin());
		when(Conditions.isNotNull()).map().getDFe().getConfirmacaoRecebimento().setNomeUsuario(source.geteMeRecebida().getUsuarioRespConfirmacaoRecebimento().getUsername());
		// Campos Registro de Entrada Success
		map().getDFe().getRegistroEntrada().setUsuario(source.geteMeRecebida().getUsuarioRespRegistroEntrada().getLogin());
		map().getDFe().getRegistroEntrada().setNomeUsuario(source.geteMeRecebida().getUsuarioRespRegistroEntrada().getUsername());
		// The typed entry status is filled here, while the plain status property is excluded among
		// the skipped fields below.
		when(Conditions.isNotNull()).map(source.geteMeRecebida().getStatusEntrada(), destination.getDFe().getRegistroEntrada().getStatusType());
		
		// Novos campos de integração
		map().getDFe().setValorTotal(source.geteMeRecebida().getValorTotalDocumento());
		map().getDFe().setDigestValue(source.geteMeRecebida().getDigestValue());
		map().getDFe().setModal(source.geteMeRecebida().getModalCTe());
		map().getDFe().setNoovStatus(source.geteMeRecebida().getNoovStatusInt());
		
		// Campos Ignorados
		skip().getDFe().getRegistroEntrada().setStatus(null);
		skip().getDFe().setNomeFantasiaEmitente(null);
		skip().getDFe().setVersaoAplicativoEmitente(null);
		skip().getDFe().setRegimeTributarioEmitente(null);
		skip().getDFe().setInscricaoEstadualEmitente(null);
		skip().getDFe().setTempoAutorizacao(null);
		skip().getDFe().setCfop(null);
		skip().getDFe().setUfDestinatario(null);
		skip().getDFe().setDataContingencia(null);
		skip().getDFe().setJustificativaContingencia(null);
		
		skip().getDFe().setNomeTomador(null);
		skip().getDFe().setNomeRecebedor(null);
		skip().getDFe().setNomeExpedidor(null);
		skip().getDFe().setNomeRemetente(null);
		
		// End JMS
		
		// Campos Entrega
		map().setId(source.getId());
		map().setData(source.getDhEntrega());
		map().setConversor(source.getConversor());
		map().setRenomeador(source.getRenomeador());
		map().setCondicoes(source.getCondicoes());
		map().setEntregador(source.getEntregador());
		map().setUsuario(source.getUsuario().getUsername());
		// The access key and environment are copied again from the received document, so the share
		// and its DFe carry the same values.
		map().setChaveAcesso(source.geteMeRecebida().getChaveAcessoString());
		map().setTipoAmbiente(source.geteMeRecebida().getTipoAmbienteInt());
		// Constants: every share mapped here is of type JMS, with both PDF and XML flags false,
		// not automatic, and with empty description and properties.
		map().setTipoType(TIPO_COMPARTILHAMENTO.JMS);
		
		map().setCompartilhouPdf(false);
		map().setCompartilhouXml(false);
		map().setAutomatico(false);
		
		map().setDescricaoStatus("");
		map().setPropriedades("");
		
		// Campos padrao
		map().setTipoDocumento(source.getCodTipoDoc());
		// Status and origin of the delivery go through dedicated converters instead of direct
		// copies.
		using(new StatusEntregaStatusCompartilhamentoConverter()).map(source.getStatus(), destination.getStatus());
		using(new OrigemEntregaOrigemCompartilhamentoConverter()).map(source.getOrigem(), destination.getOrigem());
	}
}
