/*
 * ModelMapper property map that turns an ECTeLoteCTe into a DocumentoCTe with a nested DFe. Most
 * DFe fields come from the source's mensagem eletronica. Batch data such as creation date, receipt
 * number, status and processing time come from its lote. The return code, reason and authorization
 * protocol come from the ECTeLoteCTe itself. Some values are fixed constants, converters derive
 * the unique key, e-mail, file name and status fields, and a provider supplies the custom-content
 * object. A list of destination properties is explicitly skipped at the end.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.dao.sync.converters.EMePojoNomeArquivoConverter;
import br.com.zenmeren.dao.sync.converters.EMensagemEletronicaPojoEmailsDestinatarioConverter;
import br.com.zenmeren.dao.sync.converters.MEChaveAcessoUnicaMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusMEStatusDFeMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusMEStatusImpressaoMapConverter;
import br.com.zenmeren.dao.sync.providers.ConteudoCustomizadoDFeProvider;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.cte.DocumentoCTe;

import org.modelmapper.PropertyMap;

public class ECTeLoteCTeDocumentoCTeMapper extends PropertyMap<ECTeLoteCTe, DocumentoCTe>{

    /**
     * One provider instance per mapper. It is passed to with() below, so ModelMapper obtains the
     * destination conteudoCustomizado through it.
     */
    private ConteudoCustomizadoDFeProvider provider = new ConteudoCustomizadoDFeProvider();

    @Override
    protected void configure() {
        // The DFe's id is excluded from mapping, while the document's own id is copied from the
        // source id on the next line.
        skip().getDFe().setId(null);
        map().setId(source.getId());
        // The nested DFe lote's idLote takes the source lote's ERP batch id.
        map(source.getLote().getIdLoteERP(), destination.getDFe().getLote().getIdLote());
        map().setChaveAcesso(source.getMensagemEletronica().getChaveAcessoString());
        // Dados receives the message's current XML from getXmlVigente.
        map().setDados(source.getMensagemEletronica().getXmlVigente());
        map().setDataCriacao(source.getLote().getDataCriacao());
        map().getDFe().setCfop(source.getMensagemEletronica().getCFOP());
        map().getDFe().setChaveAcesso(source.getMensagemEletronica().getChaveAcessoString());
        // The converter receives the whole mensagem eletronica, not a single field, and derives
        // the DFe's unique key from it. Like the other converters in this map, it is used through
        // its shared INSTANCE.
        using(MEChaveAcessoUnicaMapConverter.INSTANCE)
            .map(source.getMensagemEletronica(), destination.getDFe().getChaveUnica());
        map().getDFe().setCstat(source.getCodigoRetornoProcessamentoSefaz());
        map().getDFe().setDataContingencia(source.getMensagemEletronica().getDataHoraEntradaContingencia());
        map().getDFe().setDataEmissao(source.getMensagemEletronica().getDataEmissao());
        map().getDFe().setTimezoneDataHoraEmissao(source.getMensagemEletronica().getTimezoneDataHoraEmissao());
        map().getDFe().setDataProcessamento(source.getLote().getDataHoraProcessamento());
        map().getDFe().setTimeZoneDataProcessamento(source.getLote().getTimeZoneDataHoraRecibo());
        map().getDFe().setDigestValue(source.getMensagemEletronica().getDigestValue());
        map().getDFe().setDocumentoDestinatario(source.getMensagemEletronica().getCnpjDestString());
        map().getDFe().setDocumentoEmitente(source.getMensagemEletronica().getCnpjEmitString());
        using(EMensagemEletronicaPojoEmailsDestinatarioConverter.INSTANCE)
            .map(source.getMensagemEletronica(), destination.getDFe().getEmailDestinatario());
        map().getDFe().setInscricaoEstadualEmitente(source.getMensagemEletronica().getInscricaoEstadualEmit());
        map().getDFe().setJustificativaContingencia(source.getMensagemEletronica().getJustificativa());
        map().getDFe().setMotivo(source.getXMotivoRetornoSefaz());
        map().getDFe().setNaturezaOperacao(source.getMensagemEletronica().getNaturezaOperacao());
        // Nome fantasia of the emitente takes the same getRazaoSocialEmit value that also fills
        // razaoSocialEmitente below.
        map().getDFe().setNomeFantasiaEmitente(source.getMensagemEletronica().getRazaoSocialEmit());
        map(source.getMensagemEletronica().getNumrDocumentoFiscal(), destination.getDFe().getNumero());
        map(source.getNProtAutorizacao(), destination.getDFe().getNumeroProtocolo());
        // The DFe origin gets the batch creation date, the message's origin id and a fixed
        // TIPO_ORIGEM.OOBJ_MOTOR.
        map().getDFe().getOrigem().setDataCriacao(source.getLote().getDataCriacao());
        map().getDFe().getOrigem().setIdentificacao(source.getMensagemEletronica().getIdOrigem());
        map().getDFe().getOrigem().setTipoType(TIPO_ORIGEM.OOBJ_MOTOR);
        map().getDFe().setRazaoSocialDestinatario(source.getMensagemEletronica().getRazaoSocialDest());
        map().getDFe().setRazaoSocialEmitente(source.getMensagemEletronica().getRazaoSocialEmit());
        map().getDFe().setSerie(source.getMensagemEletronica().getSerie());
        // Ambiente and tipo emissao are mapped twice: once onto the DFe here, and again onto the
        // document itself further down.
        map(source.getMensagemEletronica().getAmbiente(), destination.getDFe().getTipoAmbiente());
        map(source.getMensagemEletronica().getTipoEmissao(), destination.getDFe().getTipoEmissao());
        map(source.getMensagemEletronica().getUfDestinatario(), destination.getDFe().getUfDestinatario());
        map(source.getMensagemEletronica().getUfReceptora(), destination.getDFe().getUfEmitente());
        map().getDFe().setValorTotal(source.getMensagemEletronica().getValorTotal());
        using(EMePojoNomeArquivoConverter.INSTANCE)
            .map(source.getMensagemEletronica(), destination.getNome());
        map(source.getMensagemEletronica().getAmbiente(), destination.getTipoAmbiente());
        map(source.getMensagemEletronica().getTipoEmissao(), destination.getTipoEmissao());
        // The batch status goes into the typed statusLoteType, and the raw statusLote setter is
        // skipped at the end.
        map(source.getLote().getStatusLote(), destination.getDFe().getLote().getStatusLoteType());
        map().getDFe().getLote().setNomeArquivo(source.getMensagemEletronica().getNomeArquivoEntrada());
        map(source.getLote().getNumrRecibo(), destination.getDFe().getLote().getNumeroRecibo());
        map().getDFe().getLote().setSincrono(source.getLote().getSincrono());
        // Every document mapped here is marked VALIDO, whatever its source content.
        map().getDFe().setStatusArquivoType(STATUS_ARQUIVO.VALIDO);
        // The same source status feeds two converters: this one yields the DFe status, and the
        // next yields the print status.
        using(StatusMEStatusDFeMapConverter.INSTANCE)
            .map(source.getStatus(), destination.getDFe().getStatusDFeType());
        using(StatusMEStatusImpressaoMapConverter.INSTANCE)
            .map(source.getStatus(), destination.getDFe().getStatusImpressaoType());
        map().getDFe().setTipo(source.getMensagemEletronica().getTipoOperacao());
        map().getDFe().setVersao(source.getMensagemEletronica().getVersao());
        // The document type is fixed to CTE through the typed setter, and the raw tipoDocumento is
        // skipped below.
        map().setTipoDocumentoType(TIPO_DOCUMENTO.CTE);
        map().setTamanho(source.getMensagemEletronica().getTamanho());
        map().getDFe().setVersaoAplicativoSefaz(source.getLote().getVersaoAplicativoSefaz());

        //CTe
        map().getDFe().setDocumentoExpedidor(source.getMensagemEletronica().getCnpjExpedString());
        map().getDFe().setDocumentoRemetente(source.getMensagemEletronica().getCnpjRemString());
        map().getDFe().setDocumentoRecebedor(source.getMensagemEletronica().getCnpjRecebString());
        map().getDFe().setNomeRecebedor(source.getMensagemEletronica().getRazaoSocialReceb());
        map().getDFe().setNomeRemetente(source.getMensagemEletronica().getRazaoSocialRem());
        map().getDFe().setNomeExpedidor(source.getMensagemEletronica().getRazaoSocialExped());
        // The receipt date reuses the message's emission date, the same value given to
        // dataEmissao.
        map().getDFe().setDataRecebimento(source.getMensagemEletronica().getDataEmissao());
        // NoovStatus takes the integer form returned by getNoovStatusInt.
        map().getDFe().setNoovStatus(source.getMensagemEletronica().getNoovStatusInt());

        // Maps the whole mensagem eletronica onto conteudoCustomizado, with the destination object
        // supplied by the provider field.
        with(provider).map(source.getMensagemEletronica(), this.map().getDFe().getConteudoCustomizado());

        // Skipped properties are left out of ModelMapper's implicit matching. Several are the raw
        // counterparts of values set above: cstatType against cstat, statusArquivo against
        // statusArquivoType, statusDFe against statusDFeType, tipoAmbienteType against
        // tipoAmbiente, and tipoDocumento against tipoDocumentoType.
        skip().getDFe().setAutorizados(null);
        skip().getDFe().setCompartilhamentos(null);
        skip().getDFe().setConfirmacaoRecebimento(null);
        skip().getDFe().setCstatType(null);
        skip().getDFe().setIteracoes(null);
        skip().getDFe().setObservacoes(null);
        skip().getDFe().setObservacoesContribuinte(null);
        skip().getDFe().getOrigem().setProtocolo(null);
        skip().getDFe().getOrigem().setUsuario(null);
        skip().getDFe().setRegimeTributarioEmitente(null);
        skip().getDFe().setRegistroEntrada(null);
        skip().getDFe().setRegistroSaida(null);
        skip().getDFe().setStatusArquivo(null);
        skip().getDFe().setStatusDFe(null);
        skip().getDFe().setTempoAutorizacao(null);
        skip().setTipoAmbienteType(null);
        skip().setTipoDocumento(null);
        // The version property is excluded, so this map never sets it from the source.
        skip().setVersion(null);
        skip().getDFe().getLote().setStatusLote(null);
    }
}
