/*
 * Configures a ModelMapper property map that copies a received EMeRecebida record into a
 * DocumentoMDFe, filling both top-level document fields and the nested DFe block. configure() runs
 * once when the map is registered: the calls on source and destination act on proxies and only
 * record mappings, which ModelMapper then applies to each record. skip() entries keep destination
 * properties out of both explicit and implicit matching. when(isNotNull()) entries write only when
 * the source value is non-null.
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
import br.com.zenmeren.model.entidades.mdfe.DocumentoMDFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import static org.modelmapper.Conditions.isNotNull;

import org.modelmapper.PropertyMap;

public class MeRecebidaDocumentMDFeMapper
	extends PropertyMap<EMeRecebida, DocumentoMDFe> {

	/**
	 * Built once per class from the NAO_VERIFICADO status code and reused by every configure()
	 * call; it is the converter applied to the integer file-authorization status written into
	 * DFe.statusArquivo.
	 */
	private static final DefaultIntegerMapConverter STATUS_DEFAULT_CONVERTER = new DefaultIntegerMapConverter(STATUS_ARQUIVO.NAO_VERIFICADO.getCodigo());

	@Override
	protected void configure() {
		// One emission-type converter instance serves both the DFe and the top-level tipoEmissao
		// mappings, so both receive the same conversion of source.getTipoEmissao().
		TipoEmissaoEnumMapConverter tpEmisConverter = new TipoEmissaoEnumMapConverter();
		
		// The typed setters skipped here and DFe.id are excluded so implicit matching cannot fill
		// them. Document type comes only through tipoDocumentoType, file status through the
		// integer statusArquivo, and the source id goes only to the top-level id.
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
		when(isNotNull()).map().getDFe().setNumeroProtocolo(String.valueOf(source.getNProt()));
		
		// DFE stuff
		map().getDFe().setChaveAcesso(source.getChaveAcessoString());
		map().getDFe().setDataEmissao(source.getDataHoraEmissao());
		map().getDFe().setTimezoneDataHoraEmissao(source.getTimezoneDataHoraEmissao());
		map().getDFe().setDataRecebimento(source.getDataHoraRecebimento());
		
		map().getDFe().setDocumentoEmitente(source.getDocumentoEmitenteString());
		using(new StringMapConverter(60)).map().getDFe().setRazaoSocialEmitente(source.getRazaoSocialEmitente());
		// Both status converters receive the whole source record plus the MDFE model, so cstat and
		// motivo are derived from the complete record rather than from one property.
		using(new CStatCodigoRecebeConverter(MODELO_ME.MDFE)).map(source, destination.getDFe().getCstat());
		using(new CStatDescricaoRecebeConverter(MODELO_ME.MDFE)).map(source, destination.getDFe().getMotivo());
		
		// The null passed to the setter is ignored: map(source.getUfEmitente()) supplies the
		// value, and the isNotNull condition keeps the destination UF when the source has none.
		when(isNotNull()).map(source.getUfEmitente()).getDFe().setUfEmitente(null);
		
		map().getDFe().setNumero(source.getNumDocFiscal());
		map().getDFe().setSerie(source.getSerie());
        
		map().getDFe().setTipoAmbiente(source.getTipoAmbienteInt());
         
        using(tpEmisConverter).map(source.getTipoEmissao(), destination.getDFe().getTipoEmissao());
        using(tpEmisConverter).map(source.getTipoEmissao(), destination.getTipoEmissao());
		map().getDFe().setDataProcessamento(source.getDataHoraProcessamento());
		map().getDFe().setTimeZoneDataProcessamento(source.getTimezoneDataProcessamento());
		
        // The preferred MDFe version is looked up once, when configure() runs, not per mapped
        // record. The converter built from it is then applied to the source authorization version.
        VERSAO_ME versaoPreferida = VERSAO_ME.getVersaoPreferida(MODELO_ME.MDFE, true);
        StringMapConverter versaoConverter = new StringMapConverter(versaoPreferida.getVersao());
        using(versaoConverter).map().getDFe().setVersao(source.getVersaoDocumentoAutorizacao());
        
    	using(new EMeRecebidaTipoOrigemMapConverter()).map(source, destination.getDFe().getOrigem().getTipoType());        

    	map().getDFe().getOrigem().setDataCriacao(source.getDataHoraCriacao());
		when(isNotNull()).map(source.getProtocoloUploadPublico(), destination.getDFe().getOrigem().getProtocolo());
        
		when(isNotNull()).map(source.getStatusDocumento(), destination.getDFe().getStatusDFeType());

		map().getDFe().setNoovStatus(source.getNoovStatusInt());
        
		// Arquivo
		when(isNotNull()).map().setDados(source.getXmlAutorizacao());
		// Under isNotNull, a record without XML or size keeps the destination's existing file
		// content instead of having it cleared.
		when(isNotNull()).map().setTamanho(source.getTamanho());
		
		map().getDFe().setValorTotal(source.getValorTotalDocumento());
		map().getDFe().setDigestValue(source.getDigestValue());

		map().getDFe().setPlacaVeicTracao(source.getPlacaVeicTracaoMdfe());
		
		// Ignorados
		skip().getDFe().setNomeFantasiaEmitente(null);
		skip().getDFe().setVersaoAplicativoEmitente(null);
		skip().getDFe().setRegimeTributarioEmitente(null);
		skip().getDFe().setInscricaoEstadualEmitente(null);
		skip().getDFe().setTempoAutorizacao(null);
	}


}
