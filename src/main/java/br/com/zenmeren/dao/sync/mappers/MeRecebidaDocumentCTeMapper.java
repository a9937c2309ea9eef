/*
 * Configures ModelMapper to copy a received document (EMeRecebida) into a DocumentoCTe and its
 * nested DFe, lote, origin, entry-registration and receipt-confirmation parts. Most properties are
 * copied directly. Converters derive the file name, unique key, cStat code and text, emission
 * type, origin type and some text fields, and CT-e is passed as the model to the converters that
 * take one. Null-guarded mappings run only when the source value is non-null, and explicit skips
 * keep ModelMapper from filling typed duplicates and properties the source lacks.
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
import br.com.zenmeren.model.entidades.cte.DocumentoCTe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import org.modelmapper.Conditions;
import org.modelmapper.PropertyMap;

public class MeRecebidaDocumentCTeMapper extends PropertyMap<EMeRecebida, DocumentoCTe> {

    /**
     * Built once with the code of STATUS_ARQUIVO.NAO_VERIFICADO as its argument, and reused for
     * the DFe file-status mapping.
     */
    private static final DefaultIntegerMapConverter STATUS_DEFAULT_CONVERTER = new DefaultIntegerMapConverter(STATUS_ARQUIVO.NAO_VERIFICADO.getCodigo());

    @Override
    protected void configure() {
        TipoEmissaoEnumMapConverter tpEmisConverter = new TipoEmissaoEnumMapConverter();

        // Each skipped property has a counterpart mapped explicitly below
        // (tipoDocumento/tipoDocumentoType, statusArquivoType/statusArquivo,
        // tipoAmbienteType/tipoAmbiente), so only one of each pair is written; the DFe id is not
        // set by this map.
        this.skip().setTipoDocumento(null);
        this.skip().getDFe().setStatusArquivoType(null);
        this.skip().setTipoAmbienteType(null);
        this.skip().getDFe().setId(null);

        this.map().setId(this.source.getId());

        // In the map(value).setter(null) form, the null is only a placeholder in the proxy call;
        // the source's tipoDocumento is the value actually written.
        this.map(this.source.getTipoDocumento()).setTipoDocumentoType(null);

        // Mappers
        this.using(new NomeArquivoMapConverter()).map(this.source.getChaveAcesso(), this.destination.getNome());
        // This converter receives the whole EMeRecebida rather than a single property, as do the
        // cStat code, cStat description and origin-type converters below.
        this.using(new ChaveAcessoUnicaMapConverter()).map(this.source, this.destination.getDFe().getChaveUnica());

        // The lote status is a constant: every mapped document gets STATUS_LOTE.LOTE_PROCESSADO.
        this.map().getDFe().getLote().setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);
        // propriedades
        this.map().setTipoAmbiente(this.source.getTipoAmbienteInt());
        this.map().setDataCriacao(this.source.getDataHoraCriacao());
        // The file status passes through STATUS_DEFAULT_CONVERTER, which is configured with the
        // NAO_VERIFICADO code.
        this.using(STATUS_DEFAULT_CONVERTER).map().getDFe().setStatusArquivo(this.source.getStatusArquivoAutorizacaoInt());

        this.map().getDFe().getRegistroEntrada().setData(this.source.getDataHoraEntrada());
        // The protocol is written only when the source value is non-null, and it is stored as text
        // through String.valueOf.
        this.when(Conditions.isNotNull()).map().getDFe().setNumeroProtocolo(String.valueOf(this.source.getNProt()));

        this.map().getDFe().setChaveAcesso(this.source.getChaveAcessoString());
        this.map().getDFe().setDataEmissao(this.source.getDataHoraEmissao());
        this.map().getDFe().setTimezoneDataHoraEmissao(this.source.getTimezoneDataHoraEmissao());
        this.map().getDFe().setDataRecebimento(this.source.getDataHoraRecebimento());
        this.map().getDFe().setDocumentoEmitente(this.source.getDocumentoEmitenteString());
        // Both cStat converters are built with MODELO_ME.CTE, which fixes the model for which the
        // code and the description are resolved.
        this.using(new CStatCodigoRecebeConverter(MODELO_ME.CTE)).map(this.source, this.destination.getDFe().getCstat());
        this.using(new CStatDescricaoRecebeConverter(MODELO_ME.CTE)).map(this.source, this.destination.getDFe().getMotivo());
        this.map().getDFe().setNaturezaOperacao(this.source.getNaturezaOperacao());
        this.when(Conditions.isNotNull()).map(this.source.getUfEmitente()).getDFe().setUfEmitente(null);
        this.map().getDFe().setNumero(this.source.getNumDocFiscal());
        this.map().getDFe().setSerie(this.source.getSerie());
        this.map().getDFe().setTipoAmbiente(this.source.getTipoAmbienteInt());
        // One converter instance serves both the DFe's and the document's emission type, so both
        // get the same converted value.
        this.using(tpEmisConverter).map(this.source.getTipoEmissao(), this.destination.getDFe().getTipoEmissao());
        this.using(tpEmisConverter).map(this.source.getTipoEmissao(), this.destination.getTipoEmissao());

        // Both company names go through a StringMapConverter built with 60; the destinatário
        // document is copied without conversion.
        this.using(new StringMapConverter(60)).map().getDFe().setRazaoSocialDestinatario(this.source.getRazaoSocialDestinatario());
        this.map().getDFe().setDocumentoDestinatario(this.source.getDocumentoDestinatarioString());
        this.using(new StringMapConverter(60)).map().getDFe().setRazaoSocialEmitente(this.source.getRazaoSocialEmitente());
        this.map().getDFe().getConfirmacaoRecebimento().setData(this.source.getDataHoraConfirmacaoRecebimento());
        this.map().getDFe().setDataProcessamento(this.source.getDataHoraProcessamento());
        this.map().getDFe().setTimeZoneDataProcessamento(this.source.getTimezoneDataProcessamento());

        // The preferred CT-e version is looked up on each configure call and given to a
        // StringMapConverter, which then handles the source's authorization-document version.
        VERSAO_ME versaoPreferida = VERSAO_ME.getVersaoPreferida(MODELO_ME.CTE, true);
        StringMapConverter versaoConverter = new StringMapConverter(versaoPreferida.getVersao());
        this.using(versaoConverter).map().getDFe().setVersao(this.source.getVersaoDocumentoAutorizacao());

        // The origin type is derived from the whole source object, while the origin creation date
        // reuses the same creation timestamp as the document.
        this.using(new EMeRecebidaTipoOrigemMapConverter()).map(this.source, this.destination.getDFe().getOrigem().getTipoType());
        this.map().getDFe().getOrigem().setDataCriacao(this.source.getDataHoraCriacao());
        this.map(this.source.getProtocoloUploadPublico(), this.destination.getDFe().getOrigem().getProtocolo());

        // The DFe status enum is copied only when the source status is non-null; otherwise that
        // destination value is left as it was.
        this.when(Conditions.isNotNull()).map(this.source.getStatusDocumento(), this.destination.getDFe().getStatusDFeType());
        this.map().getDFe().setTipo(this.source.getTipoNota());

        // The login and username of the confirmation user are mapped only when the resolved value
        // is non-null.
        this.when(Conditions.isNotNull()).map().getDFe().getConfirmacaoRecebimento().setUsuario(this.source.getUsuarioRespConfirmacaoRecebimento().getLogin());
        this.when(Conditions.isNotNull()).map().getDFe().getConfirmacaoRecebimento().setNomeUsuario(this.source.getUsuarioRespConfirmacaoRecebimento().getUsername());

        this.map().getDFe().getRegistroEntrada().setUsuario(this.source.getUsuarioRespRegistroEntrada().getLogin());
        this.map().getDFe().getRegistroEntrada().setNomeUsuario(this.source.getUsuarioRespRegistroEntrada().getUsername());
        this.when(Conditions.isNotNull()).map(this.source.getStatusEntrada(), this.destination.getDFe().getRegistroEntrada().getStatusType());
        // The XML and its size are written only when present, so a null source leaves the existing
        // data and size in place.
        this.when(Conditions.isNotNull()).map().setDados(this.source.getXmlAutorizacao());
        this.when(Conditions.isNotNull()).map().setTamanho(this.source.getTamanho());
        this.map().getDFe().setValorTotal(this.source.getValorTotalDocumento());
        this.map().getDFe().setDigestValue(this.source.getDigestValue());
        this.map().getDFe().setModal(this.source.getModalCTe());
        this.map().getDFe().setNoovStatus(this.source.getNoovStatusInt());

        // Nao tem na origem
        this.skip().getDFe().getRegistroEntrada().setStatus(null);
        // These destination properties have no source counterpart, so they are skipped to keep
        // implicit matching from filling them.
        this.skip().getDFe().setNomeFantasiaEmitente(null);
        this.skip().getDFe().setVersaoAplicativoEmitente(null);
        this.skip().getDFe().setRegimeTributarioEmitente(null);
        this.skip().getDFe().setInscricaoEstadualEmitente(null);
        this.skip().getDFe().setTempoAutorizacao(null);
        this.skip().getDFe().setCfop(null);
        this.skip().getDFe().setUfDestinatario(null);
        this.skip().getDFe().setDataContingencia(null);
        this.skip().getDFe().setJustificativaContingencia(null);

        // The tomador, recebedor, expedidor and remetente names are also left unmapped from
        // EMeRecebida.
        this.skip().getDFe().setNomeTomador(null);
        this.skip().getDFe().setNomeRecebedor(null);
        this.skip().getDFe().setNomeExpedidor(null);
        this.skip().getDFe().setNomeRemetente(null);
    }
}
