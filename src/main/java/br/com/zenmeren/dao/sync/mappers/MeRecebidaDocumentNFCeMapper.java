/*
 * Configures a ModelMapper property map from a received EMeRecebida record to a DocumentoNFCe. It
 * covers the top-level document fields and the nested DFe block, including its entry-registration,
 * receipt-confirmation and current-manifest sub-objects. configure() runs once when the map is
 * registered: the getter and setter calls on source and destination only record mappings on
 * proxies, which ModelMapper applies to each record. skip() entries keep destination properties
 * out of explicit and implicit matching. when(isNotNull()) entries write only non-null source
 * values. The batch status is mapped as the fixed value LOTE_PROCESSADO.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.CStatCodigoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.CStatDescricaoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.ChaveAcessoUnicaMapConverter;
import br.com.zenmeren.dao.sync.converters.DefaultIntegerMapConverter;
import br.com.zenmeren.dao.sync.converters.EMeRecebidaTipoOrigemMapConverter;
import br.com.zenmeren.dao.sync.converters.NomeArquivoMapConverter;
import br.com.zenmeren.dao.sync.converters.StringMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoEmissaoEnumMapConverter;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_LOTE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.model.entidades.nfce.DocumentoNFCe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import static org.modelmapper.Conditions.isNotNull;

import org.modelmapper.PropertyMap;

public class MeRecebidaDocumentNFCeMapper
	extends PropertyMap<EMeRecebida, DocumentoNFCe> {
	
	/**
	 * Created once per class from the NAO_VERIFICADO status code and reused by every configure()
	 * call as the converter for DFe.statusArquivo.
	 */
	private static final DefaultIntegerMapConverter STATUS_DEFAULT_CONVERTER = new DefaultIntegerMapConverter(STATUS_ARQUIVO.NAO_VERIFICADO.getCodigo());

	@Override
	protected void configure() {
		// Shared by the DFe and the top-level tipoEmissao mappings, so both get the same
		// conversion of the source emission type.
		TipoEmissaoEnumMapConverter tpEmisConverter = new TipoEmissaoEnumMapConverter();
		
		// These typed setters and DFe.id are excluded from implicit matching. Document type is
		// filled only through tipoDocumentoType, file status through the integer statusArquivo,
		// and the source id goes only to the top-level id.
		skip().setTipoDocumento(null);
		skip().getDFe().setStatusArquivoType(null);
		skip().setTipoAmbienteType(null);
		skip().getDFe().setId(null);

		map().setId(source.getId());
		
		// Type property
		map(source.getTipoDocumento()).setTipoDocumentoType(null);

		// Name property
		using(new NomeArquivoMapConverter()).map(source.getChaveAcesso(), destination.getNome());

		// Chave unica property
		using(new ChaveAcessoUnicaMapConverter()).map(source, destination.getDFe().getChaveUnica());

		// Lote stuff
		map().getDFe().getLote().setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);
		
		map().setTipoAmbiente(source.getTipoAmbienteInt());
		map().setDataCriacao(source.getDataHoraCriacao());
		using(STATUS_DEFAULT_CONVERTER).map().getDFe().setStatusArquivo(source.getStatusArquivoAutorizacaoInt());
		
		// Entry-registration date is mapped here. Its user fields and typed status are mapped
		// further down, while the plain setStatus is skipped, so the status reaches the
		// destination only through the typed property.
		map().getDFe().getRegistroEntrada().setData(source.getDataHoraEntrada());
		when(isNotNull()).map().getDFe().setNumeroProtocolo(String.valueOf(source.getNProt()));
		// A null fiscal message or message code leaves any value the destination already holds in
		// place.
		when(isNotNull()).map().getDFe().setMensagemFisco(source.getMensagemFisco());
		when(isNotNull()).map().getDFe().setCodigoMensagemFisco(source.getCodigoMensagemFisco());
		
		// DFE stuff
		map().getDFe().setChaveAcesso(source.getChaveAcessoString());
		map().getDFe().setDataEmissao(source.getDataHoraEmissao());
		map().getDFe().setTimezoneDataHoraEmissao(source.getTimezoneDataHoraEmissao());
		map().getDFe().setDataRecebimento(source.getDataHoraRecebimento());
		
		map().getDFe().setDocumentoEmitente(source.getDocumentoEmitenteString());
		// The issuer, recipient and carrier corporate names each go through their own
		// StringMapConverter built with the same argument 60.
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialEmitente(source.getRazaoSocialEmitente());

		// Both converters take the whole source record and the NFCE model, deriving cstat and
		// motivo from the complete record.
		using(new CStatCodigoRecebeConverter(MODELO_ME.NFCE)).map(source, destination.getDFe().getCstat());
		using(new CStatDescricaoRecebeConverter(MODELO_ME.NFCE)).map(source, destination.getDFe().getMotivo());
		
		map().getDFe().setNaturezaOperacao(source.getNaturezaOperacao());
		
		// The null given to the setter is ignored. The value comes from source.getUfEmitente(),
		// and isNotNull keeps the existing UF when the source has none.
		when(isNotNull()).map(source.getUfEmitente()).getDFe().setUfEmitente(null);
		
		map().getDFe().setNumero(source.getNumDocFiscal());
		map().getDFe().setSerie(source.getSerie());
            
        map().getDFe().setTipoAmbiente(source.getTipoAmbienteInt());
         
        using(tpEmisConverter).map(source.getTipoEmissao(), destination.getDFe().getTipoEmissao());
        using(tpEmisConverter).map(source.getTipoEmissao(), destination.getTipoEmissao());
		
		
        using(new StringMapConverter(60)).map().getDFe().setRazaoSocialDestinatario(source.getRazaoSocialDestinatario());
        map().getDFe().setDocumentoDestinatario(source.getDocumentoDestinatarioString());
        
        using(new StringMapConverter(60)).map().getDFe().setRazaoSocialTransportador(source.getRazaoSocialTransportador());
        map().getDFe().setDocumentoTransportador(source.getDocumentoTransportadorString());
        
        // The confirmation date is mapped unconditionally. The confirming user's login and name
        // are mapped only under the isNotNull condition.
        map().getDFe().getConfirmacaoRecebimento().setData(source.getDataHoraConfirmacaoRecebimento());
        
		map().getDFe().setDataProcessamento(source.getDataHoraProcessamento());
		map().getDFe().setTimeZoneDataProcessamento(source.getTimezoneDataProcessamento());
		
        // The preferred NFCe version is resolved once, when configure() runs. The same value then
        // serves every record mapped afterwards.
        VERSAO_ME versaoPreferida = VERSAO_ME.getVersaoPreferida(MODELO_ME.NFCE, true);
        StringMapConverter versaoConverter = new StringMapConverter(versaoPreferida.getVersao());
        using(versaoConverter).map().getDFe().setVersao(source.getVersaoDocumentoAutorizacao());
        
    	using(new EMeRecebidaTipoOrigemMapConverter()).map(source, destination.getDFe().getOrigem().getTipoType());        

    	map().getDFe().getOrigem().setDataCriacao(source.getDataHoraCriacao());
		map(source.getProtocoloUploadPublico(), destination.getDFe().getOrigem().getProtocolo());
        
		when(isNotNull()).map(source.getStatusDocumento(), destination.getDFe().getStatusDFeType());

		map().getDFe().setTipo(source.getTipoNota());		
		map().getDFe().setStatusDiagnosticoTributario(source.getVaccineStatusInt());
        
		when(isNotNull()).map().getDFe().getConfirmacaoRecebimento().setUsuario(source.getUsuarioRespConfirmacaoRecebimento().getLogin());
		when(isNotNull()).map().getDFe().getConfirmacaoRecebimento().setNomeUsuario(source.getUsuarioRespConfirmacaoRecebimento().getUsername());
        
		// The current manifest takes getDataCienciaOperacao, the integer recipient-manifest status
		// and the manifesting user's login and username, with no null condition on any of them.
		map().getDFe().getManifestoVigente().setData(source.getDataCienciaOperacao());
		map().getDFe().getManifestoVigente().setStatus(source.getManifestoDestinatarioInt());
		map().getDFe().getManifestoVigente().setUsuario(source.getUsuarioManifesto().getLogin());
		map().getDFe().getManifestoVigente().setNomeUsuario(source.getUsuarioManifesto().getUsername());
		
		map().getDFe().getRegistroEntrada().setUsuario(source.getUsuarioRespRegistroEntrada().getLogin());
		map().getDFe().getRegistroEntrada().setNomeUsuario(source.getUsuarioRespRegistroEntrada().getUsername());
		
		// The typed entry status is written only when the source status is non-null.
		when(isNotNull()).map(source.getStatusEntrada(), destination.getDFe().getRegistroEntrada().getStatusType());
		
		// Arquivo
		when(isNotNull()).map().setDados(source.getXmlAutorizacao());
		// A record lacking XML or size keeps the destination's current file content instead of
		// having it cleared.
		when(isNotNull()).map().setTamanho(source.getTamanho());
		
		map().getDFe().setValorTotal(source.getValorTotalDocumento());
		map().getDFe().setDigestValue(source.getDigestValue());

		map().getDFe().setNoovStatus(source.getNoovStatusInt());
		
		// Ignorados
		skip().getDFe().getRegistroEntrada().setStatus(null);
		
		// Ignorados
		skip().getDFe().setNomeFantasiaEmitente(null);
		skip().getDFe().setVersaoAplicativoEmitente(null);
		skip().getDFe().setRegimeTributarioEmitente(null);
		skip().getDFe().setInscricaoEstadualEmitente(null);
		skip().getDFe().setTempoAutorizacao(null);
		// Destination fields with no source mapping are excluded, such as finalidade, CFOP,
		// payment and presence indicators, ICMS and tax values, freight, vehicle, recipient and
		// carrier UF, the OrgaoAvulsa fields and contingency data. They are left as the
		// destination already has them.
		skip().getDFe().setFinalidade(null);
		skip().getDFe().setCfop(null);
		skip().getDFe().setIndicadorPagamento(null);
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
	}


}
