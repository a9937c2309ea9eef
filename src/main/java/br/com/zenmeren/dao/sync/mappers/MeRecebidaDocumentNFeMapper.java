/*
 * Declares a ModelMapper PropertyMap from EMeRecebida to DocumentoNFe. configure() records
 * explicit source-to-destination pairs, mostly into the nested DFe object and its lote, origem,
 * registroEntrada, confirmacaoRecebimento and manifestoVigente parts. A value is copied straight
 * across, passed through a converter that gets either one getter or the whole source, or copied
 * only when a condition such as Conditions.isNotNull() holds. A long run of skip() calls keeps
 * ModelMapper's implicit matching off destination properties that this map fills another way or
 * not at all. The calls only record mappings; ModelMapper replays them whenever an EMeRecebida is
 * mapped to a DocumentoNFe.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.conditions.MaiorQue;
import br.com.zenmeren.dao.sync.conditions.StatusArquivoValido;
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
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import org.modelmapper.Conditions;
import org.modelmapper.PropertyMap;

/**
 * Inside configure() the source and destination fields are ModelMapper proxies, so each getter
 * chain names a property path rather than reading a value.
 */
public class MeRecebidaDocumentNFeMapper extends PropertyMap<EMeRecebida, DocumentoNFe> {

    /**
     * Built once and shared by every instance of this map, with the code of
     * STATUS_ARQUIVO.NAO_VERIFICADO. It is the only path that fills DFe.statusArquivo, because
     * statusArquivoType is skipped.
     */
    private static final DefaultIntegerMapConverter STATUS_DEFAULT_CONVERTER  = new DefaultIntegerMapConverter(STATUS_ARQUIVO.NAO_VERIFICADO.getCodigo());

    @Override
    protected void configure() {
        // One converter instance serves both tipoEmissao mappings below, the one on the DFe and
        // the one on the document itself.
        final TipoEmissaoEnumMapConverter tpEmisConverter = new TipoEmissaoEnumMapConverter();

        // Skipped so implicit matching cannot fill these from similarly named source properties.
        // The document's tipoDocumentoType and tipoAmbiente are set explicitly below, and only the
        // document's own id, not the DFe id, comes from source.getId().
        this.skip(destination.getTipoDocumento());
        this.skip(destination.getDFe().getStatusArquivoType());
        this.skip(destination.getTipoAmbienteType());
        this.skip(destination.getDFe().getId());

        this.map(source.getId(), destination.getId());
        // Maps source.getTipoDocumento() into setTipoDocumentoType. The null argument only marks
        // the destination setter and is not the value written.
        this.map(source.getTipoDocumento()).setTipoDocumentoType(null);

        // tipoAmbienteInt is written here on the document and again further down on the DFe.
        this.map(source.getTipoAmbienteInt(), destination.getTipoAmbiente());
        this.map(source.getDataHoraCriacao(), destination.getDataCriacao());
        // With isNotNull(), dados and tamanho are written only when the source has an XML or a
        // size.
        this.when(Conditions.isNotNull()).map(source.getXmlAutorizacao(), destination.getDados());
        this.when(Conditions.isNotNull()).map(source.getTamanho(), destination.getTamanho());

        // The file name is derived from the access key. The unique key is computed by a converter
        // that reads the whole source object rather than one property.
        this.using(new NomeArquivoMapConverter()).map(source.getChaveAcesso(), destination.getNome());
        this.using(new ChaveAcessoUnicaMapConverter()).map(this.source, destination.getDFe().getChaveUnica());

        // Writes the constant LOTE_PROCESSADO into the lote status of every mapped document,
        // whatever the source holds.
        this.map().getDFe().getLote().setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);
        this.using(STATUS_DEFAULT_CONVERTER).map(source.getStatusArquivoAutorizacaoInt(), destination.getDFe().getStatusArquivo());

        this.map(source.getDataHoraEntrada(), destination.getDFe().getRegistroEntrada().getData());
        this.when(Conditions.isNotNull()).map(String.valueOf(source.getNProt()), destination.getDFe().getNumeroProtocolo());

        this.when(Conditions.isNotNull()).map(source.getMensagemFisco(), destination.getDFe().getMensagemFisco());
        this.when(Conditions.isNotNull()).map(source.getCodigoMensagemFisco(), destination.getDFe().getCodigoMensagemFisco());

        this.map(source.getChaveAcessoString(), destination.getDFe().getChaveAcesso());
        this.map(source.getDataHoraEmissao(), destination.getDFe().getDataEmissao());

        this.map(source.getTimezoneDataHoraEmissao(), destination.getDFe().getTimezoneDataHoraEmissao());

        this.map(source.getDataHoraRecebimento(), destination.getDFe().getDataRecebimento());

        this.map(source.getDocumentoEmitenteString(), destination.getDFe().getDocumentoEmitente());
        this.using(new StringMapConverter(60)).map(source.getRazaoSocialEmitente(), destination.getDFe().getRazaoSocialEmitente());
        // The cStat code and the motivo both come from converters that read the whole source, each
        // built for the NFE model.
        this.using(new CStatCodigoRecebeConverter(MODELO_ME.NFE)).map(source, destination.getDFe().getCstat());
        this.using(new CStatDescricaoRecebeConverter(MODELO_ME.NFE)).map(source, destination.getDFe().getMotivo());

        this.map(source.getNaturezaOperacao(), destination.getDFe().getNaturezaOperacao());
        // Same form as the tipoDocumento mapping above: the null is a placeholder, and ufEmitente
        // is written only when the source UF is not null.
        this.when(Conditions.isNotNull()).map(source.getUfEmitente()).getDFe().setUfEmitente(null);
        this.map(source.getNumDocFiscal(), destination.getDFe().getNumero());
        this.map(source.getSerie(), destination.getDFe().getSerie());
        this.map(source.getTipoAmbienteInt(), destination.getDFe().getTipoAmbiente());
        this.using(tpEmisConverter).map(source.getTipoEmissao(), destination.getDFe().getTipoEmissao());
        this.using(tpEmisConverter).map(source.getTipoEmissao(), destination.getTipoEmissao());
        this.using(new StringMapConverter(60)).map(source.getRazaoSocialDestinatario(), destination.getDFe().getRazaoSocialDestinatario());
        this.map(source.getDocumentoDestinatarioString(), destination.getDFe().getDocumentoDestinatario());
        this.using(new StringMapConverter(60)).map(source.getRazaoSocialTransportador(), destination.getDFe().getRazaoSocialTransportador());
        this.map(source.getDocumentoTransportadorString(), destination.getDFe().getDocumentoTransportador());
        this.map(source.getDataHoraConfirmacaoRecebimento(), destination.getDFe().getConfirmacaoRecebimento().getData());
        this.map(source.getDataHoraProcessamento(), destination.getDFe().getDataProcessamento());
        this.map(source.getTimezoneDataProcessamento(), destination.getDFe().getTimeZoneDataProcessamento());

        // The preferred NF-e version is resolved once, when the map is configured, and is handed
        // to the StringMapConverter that fills DFe.versao.
        final VERSAO_ME versaoPreferida = VERSAO_ME.getVersaoPreferida(MODELO_ME.NFE, true);
        final StringMapConverter versaoConverter = new StringMapConverter(versaoPreferida.getVersao());
        this.using(versaoConverter).map(source.getVersaoDocumentoAutorizacao(), destination.getDFe().getVersao());

        // A converter chooses the origin type from the whole source. The creation timestamp below
        // is the same one already written to the document's dataCriacao.
        this.using(new EMeRecebidaTipoOrigemMapConverter()).map(source, destination.getDFe().getOrigem().getTipoType());
        this.map(source.getDataHoraCriacao(), destination.getDFe().getOrigem().getDataCriacao());
        this.when(Conditions.isNotNull()).map(source.getProtocoloUploadPublico(), destination.getDFe().getOrigem().getProtocolo());

        this.when(Conditions.isNotNull()).map(source.getStatusDocumento(), destination.getDFe().getStatusDFeType());

        this.map(source.getTipoNota(), destination.getDFe().getTipo());
        // vaccineStatusInt feeds two destination fields: statusDiagnosticoTributario here and
        // statusVaccine further down.
        this.map(source.getVaccineStatusInt(), destination.getDFe().getStatusDiagnosticoTributario());

        // The not-null check applies to login and username themselves. A user object with a null
        // login therefore leaves usuario unwritten, while nomeUsuario can still be filled.
        this.when(Conditions.isNotNull()).map(source.getUsuarioRespConfirmacaoRecebimento().getLogin(), destination.getDFe().getConfirmacaoRecebimento().getUsuario());
        this.when(Conditions.isNotNull()).map(source.getUsuarioRespConfirmacaoRecebimento().getUsername(), destination.getDFe().getConfirmacaoRecebimento().getNomeUsuario());

        this.when(Conditions.isNotNull()).map(source.getDataCienciaOperacao(), destination.getDFe().getManifestoVigente().getData());
        // The manifesto status is guarded by the MaiorQue(0) condition, while its date and user
        // fields are guarded only against null.
        this.when(new MaiorQue(0)).map(source.getManifestoDestinatarioInt(), destination.getDFe().getManifestoVigente().getStatus());
        this.when(Conditions.isNotNull()).map(source.getUsuarioManifesto().getLogin(), destination.getDFe().getManifestoVigente().getUsuario());
        this.when(Conditions.isNotNull()).map(source.getUsuarioManifesto().getUsername(), destination.getDFe().getManifestoVigente().getNomeUsuario());

        // Unlike the confirmation and manifesto users, the entry-registration user is mapped
        // without any condition.
        this.map(source.getUsuarioRespRegistroEntrada().getLogin(), destination.getDFe().getRegistroEntrada().getUsuario());
        this.map(source.getUsuarioRespRegistroEntrada().getUsername(), destination.getDFe().getRegistroEntrada().getNomeUsuario());
        // Only statusType is filled; the plain status field of registroEntrada is skipped further
        // down.
        this.when(Conditions.isNotNull()).map(source.getStatusEntrada(), destination.getDFe().getRegistroEntrada().getStatusType());

        this.map(source.getValorTotalDocumento(), destination.getDFe().getValorTotal());
        // digestValue is produced by StatusArquivoValido, used here as a converter over the whole
        // source.
        this.using(new StatusArquivoValido()).map(source, destination.getDFe().getDigestValue());

        this.map(source.getNoovStatusInt(), destination.getDFe().getNoovStatus());
        this.map(source.getVaccineStatusInt(), destination.getDFe().getStatusVaccine());
        this.skip(destination.getDFe().getRegistroEntrada().getStatus());

        // The remaining DFe properties have no source counterpart in this map. They are skipped so
        // implicit matching cannot fill them.
        this.skip(destination.getDFe().getNomeFantasiaEmitente());
        this.skip(destination.getDFe().getVersaoAplicativoEmitente());
        this.skip(destination.getDFe().getRegimeTributarioEmitente());
        this.skip(destination.getDFe().getInscricaoEstadualEmitente());
        this.skip(destination.getDFe().getTempoAutorizacao());
        this.skip(destination.getDFe().getFinalidade());
        this.skip(destination.getDFe().getCfop());
        this.skip(destination.getDFe().getIndicadorPagamento());
        this.skip(destination.getDFe().getIndicadorConsumidorFinal());
        this.skip(destination.getDFe().getIndicadorPresenca());
        this.skip(destination.getDFe().getValorIcms());
        this.skip(destination.getDFe().getValorIcmsSubstituicao());
        this.skip(destination.getDFe().getValorTributos());
        this.skip(destination.getDFe().getModalidadeFrete());
        this.skip(destination.getDFe().getPlacaVeiculo());
        this.skip(destination.getDFe().getUfVeiculo());
        this.skip(destination.getDFe().getUfDestinatario());
        this.skip(destination.getDFe().getNomeOrgaoAvulsa());
        this.skip(destination.getDFe().getDocumentoOrgaoAvulsa());
        this.skip(destination.getDFe().getUfOrgaoAvulsa());
        this.skip(destination.getDFe().getUfTransportador());
        this.skip(destination.getDFe().getDataContingencia());
        this.skip(destination.getDFe().getJustificativaContingencia());
    }
}
