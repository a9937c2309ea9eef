/*
 * Declares a ModelMapper property map that builds a CompartilhamentoMDFe, together with its nested
 * DFe, from an EHistoricoEntrega. configure() records the rules once, at registration. First it
 * skips two DFe status fields. Next it fills the DFe from the received document (eMeRecebida),
 * using constants, null checks and converters. It then skips further emitter fields and maps the
 * sharing fields, which follow the same pattern as the event mappers.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.CStatCodigoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.CStatDescricaoRecebeConverter;
import br.com.zenmeren.dao.sync.converters.ChaveAcessoUnicaMapConverter;
import br.com.zenmeren.dao.sync.converters.EMeRecebidaTipoOrigemMapConverter;
import br.com.zenmeren.dao.sync.converters.OrigemEntregaOrigemCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusDFEMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntregaStatusCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StringMapConverter;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_LOTE;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoMDFe;

import org.modelmapper.Conditions;
import org.modelmapper.PropertyMap;

public class EHistoricoEntregaCompartilhamentoMDFeMapper extends PropertyMap<EHistoricoEntrega, CompartilhamentoMDFe> {

    @Override
    protected void configure() {
        //Destino
        skip().getDFe().setStatusArquivoType(null);
        skip().getDFe().setStatusDFe(null);

        //Mapeamento do DFe
        map().getDFe().setId(source.geteMeRecebida().getId());

        // The converter receives the whole received document instead of a single property, so it
        // can derive the unique key from more than one field.
        using(new ChaveAcessoUnicaMapConverter()).map(source.geteMeRecebida(), destination.getDFe().getChaveUnica());

        // Every mapped DFe gets a processed lote status, whatever the source holds.
        map().getDFe().getLote().setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);

        map().getDFe().setStatusArquivo(source.geteMeRecebida().getStatusArquivoAutorizacaoInt());

        // The isNotNull condition leaves the protocol number unset when the source value is null.
        when(Conditions.isNotNull()).map().getDFe()
                .setNumeroProtocolo(String.valueOf(source.geteMeRecebida().getNProt()));
        map().getDFe().setChaveAcesso(source.geteMeRecebida().getChaveAcessoString());
        map().getDFe().setDataEmissao(source.geteMeRecebida().getDataHoraEmissao());
        map().getDFe().setDataRecebimento(source.geteMeRecebida().getDataHoraRecebimento());
        map().getDFe().setDocumentoEmitente(source.geteMeRecebida().getDocumentoEmitenteString());
        // The emitter's corporate name goes through a StringMapConverter built with 60, not
        // through a direct copy.
        using(new StringMapConverter(60)).map().getDFe()
                .setRazaoSocialEmitente(source.geteMeRecebida().getRazaoSocialEmitente());
        using(new CStatCodigoRecebeConverter(MODELO_ME.MDFE)).map(source.geteMeRecebida(),
                destination.getDFe().getCstat());
        using(new CStatDescricaoRecebeConverter(MODELO_ME.MDFE)).map(source.geteMeRecebida(),
                destination.getDFe().getMotivo());
        // This uses the source-explicit form: the source value is passed to map() and the null
        // argument to the setter only marks which destination property is meant.
        when(Conditions.isNotNull()).map(source.geteMeRecebida().getUfEmitente()).getDFe().setUfEmitente(null);
        map().getDFe().setNumero(source.geteMeRecebida().getNumDocFiscal());
        map().getDFe().setSerie(source.geteMeRecebida().getSerie());
        map().getDFe().setTipoAmbiente(source.geteMeRecebida().getTipoAmbienteInt());
        map(source.geteMeRecebida().getChaveAcesso().getTipoEmissao(), destination.getDFe().getTipoEmissao());
        map().getDFe().setDataProcessamento(source.geteMeRecebida().getDataHoraProcessamento());
        // The preferred version is looked up when configure() runs, so it stays fixed for as long
        // as this registered map is in use.
        VERSAO_ME versaoPreferida = VERSAO_ME.getVersaoPreferida(MODELO_ME.MDFE, true);
        StringMapConverter versaoConverter = new StringMapConverter(versaoPreferida.getVersao());
        using(versaoConverter).map().getDFe().setVersao(source.geteMeRecebida().getVersaoDocumentoAutorizacao());
        // The origin type is derived by a converter from the whole received document, while the
        // creation date just below is copied directly.
        using(new EMeRecebidaTipoOrigemMapConverter()).map(source.geteMeRecebida(),
                destination.getDFe().getOrigem().getTipoType());
        map().getDFe().getOrigem().setDataCriacao(source.geteMeRecebida().getDataHoraCriacao());
        // Under this condition, the origin protocol is written only when the public upload
        // protocol is present.
        when(Conditions.isNotNull()).map(source.geteMeRecebida().getProtocoloUploadPublico(),
                destination.getDFe().getOrigem().getProtocolo());
        using(new StatusDFEMapConverter()).map(source.geteMeRecebida().getStatusDocumento(),
                destination.getDFe().getStatusDFeType());
        map().getDFe().setValorTotal(source.geteMeRecebida().getValorTotalDocumento());
        map().getDFe().setDigestValue(source.geteMeRecebida().getDigestValue());
        map().getDFe().setNoovStatus(source.geteMeRecebida().getNoovStatusInt());

        //Ignorar
        skip().getDFe().setNomeFantasiaEmitente(null);
        skip().getDFe().setVersaoAplicativoEmitente(null);
        skip().getDFe().setRegimeTributarioEmitente(null);
        skip().getDFe().setInscricaoEstadualEmitente(null);
        skip().getDFe().setTempoAutorizacao(null);

        //Mapeamento do compartilhamento de MDFe
        map().setId(source.getId());
        map().setData(source.getDhEntrega());
        map().setConversor(source.getConversor());
        map().setRenomeador(source.getRenomeador());
        map().setCondicoes(source.getCondicoes());
        map().setEntregador(source.getEntregador());
        map().setUsuario(source.getUsuario().getUsername());
        map().setChaveAcesso(source.geteMeRecebida().getChaveAcessoString());
        map().setTipoAmbiente(source.geteMeRecebida().getTipoAmbienteInt());
        map().setTipoType(TIPO_COMPARTILHAMENTO.JMS);
        map().setCompartilhouPdf(false);
        map().setCompartilhouXml(false);
        map().setAutomatico(false);
        map().setDescricaoStatus("");
        map().setPropriedades("");

        // Here only the document type code is mapped onto the sharing record.
        map().setTipoDocumento(source.getCodTipoDoc());

        // Status and origem of the sharing record come from converters given the source's status
        // and origem values.
        using(new StatusEntregaStatusCompartilhamentoConverter()).map(source.getStatus(), destination.getStatus());

        using(new OrigemEntregaOrigemCompartilhamentoConverter()).map(source.getOrigem(), destination.getOrigem());

    }

}
