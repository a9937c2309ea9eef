/*
 * Defines the ModelMapper rules that turn an IXmlNFe document into an NFe entity. It follows the
 * same field set as the consumer-note mapping, plus the referenced-NFe access keys, which a
 * dedicated list converter turns into the entity's nfesReferenciadas collection. Observations are
 * built by its own nested ObservacaoConverter, typed to ObservacaoContribuinteNFe and linked to
 * the NFe parent. The skipped fields are never written, so an existing entity keeps its id,
 * version and the other listed values.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.conditions.Condicoes;
import br.com.zenmeren.dao.sync.converters.ListNFeReferenciadaConverter;
import br.com.zenmeren.dao.sync.converters.UFMapConverter;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.entidades.nfe.ObservacaoContribuinteNFe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.IXmlObsCont;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;

import java.util.ArrayList;
import java.util.List;

import org.modelmapper.Converter;
import org.modelmapper.PropertyMap;
import org.modelmapper.spi.MappingContext;

public class XmlNFeMapper extends PropertyMap<IXmlNFe, NFe> {
    
    /**
     * Converts the XML obsCont entries into ObservacaoContribuinteNFe objects (xCampo to chave,
     * xTexto to valor), but only when the NFe has no observations yet; a non-empty destination
     * list is returned unchanged.
     */
    static class ObservacaoConverter implements Converter<List<IXmlObsCont>, List<ObservacaoContribuinteNFe>> {
        
        @Override
        public List<ObservacaoContribuinteNFe> convert(MappingContext<List<IXmlObsCont>, List<ObservacaoContribuinteNFe>> context) {
            // The destination is the NFe's current observation list; null and empty are both
            // treated as "nothing mapped yet".
            List<ObservacaoContribuinteNFe> result = context.getDestination();
            if (result == null || result.isEmpty()) {
                result = new ArrayList<>();
                // Example: source [x, y] onto an empty destination gives 2 new observations;
                // source [x, y] onto a destination with 1 entry returns that single entry and
                // ignores x and y.
                if (context.getSource() != null) {
                    for (IXmlObsCont entry : context.getSource()) {
                        // Null XML entries are skipped rather than mapped to blank observations.
                        if (entry != null) {
                            ObservacaoContribuinteNFe obscont = new ObservacaoContribuinteNFe();
                            obscont.setChave(entry.getXCampo());
                            obscont.setValor(entry.getXTexto());
                            // Each observation is tied to the NFe being filled, read from the
                            // parent mapping context, and inherits its current tipoMigracao. No
                            // rule in configure() sets tipoMigracao, so the value is whatever the
                            // NFe carries at this point.
                            Object parentDest = context.getParent().getDestination();
                            // When the parent destination is not an NFe, the observation is still
                            // kept but has no DFe link and no tipoMigracao.
                            if (parentDest instanceof NFe) {
                                obscont.setDFe((NFe) context.getParent().getDestination());
                                obscont.setTipoMigracao(obscont.getDFe().getTipoMigracao());
                            }
                            result.add(obscont);
                        }
                    }
                }
            }
            // The returned list, whether reused or new, is what ModelMapper stores into
            // observacoesContribuinte.
            return result;
        }
        
    }

    @Override
    protected void configure() {
        
        // Converter instances created here are shared by all later map calls that use this
        // TypeMap.
        UFMapConverter ufConverter = new UFMapConverter();
        // Single ListNFeReferenciadaConverter instance used for the referenced-NFe mapping further
        // down.
        ListNFeReferenciadaConverter nfeReferenciaConverter = new ListNFeReferenciadaConverter();
        
        map().setRegimeTributarioEmitente(source.getRegimeTributarioEmitente());
        map().setInscricaoEstadualEmitente(source.getInscricaoEstadualEmitente());
        map().setCfop(source.getCfop());
        map().setDataContingencia(source.getDataContingencia());
        map().setJustificativaContingencia(source.getJustificativaContingencia());
        // This email rule runs only when the Condicoes.targetIsNull and sourceIsNotNull condition
        // holds; every other map() rule in this block applies unconditionally.
        when(Condicoes.targetIsNull.and(Condicoes.sourceIsNotNull)).map().setEmailDestinatario(source.getEmailDestinatario());
        map().setVersaoAplicativoEmitente(source.getVersaoAplicativoEmitente());
        map().setFinalidade(source.getFinalidade());
        map().setIndicadorConsumidorFinal(source.getIndicadorConsumidorFinal());
        map().setIndicadorPagamento(source.getIndicadorPagamento());
        map().setIndicadorPresenca(source.getIndicadorPresenca());
        map().setModalidadeFrete(source.getModalidadeFrete());
        // Documents are copied in their getNoMask() form, read through the wrapping type objects
        // on the source.
        map().setDocumentoTransportador(source.getDocumentoTransportadorType().getNoMask());
        map().setPlacaVeiculo(source.getPlacaVeiculo());
        map().setDocumentoDestinatario(source.getDocumentoDestinatarioType().getNoMask());
        using(ufConverter).map(source.getUfDestinatarioType(), destination.getUfDestinatario());
        using(ufConverter).map(source.getUfTransportadorType(), destination.getUfTransportador());
        using(ufConverter).map(source.getUfVeiculoType(), destination.getUfVeiculo());
        using(ufConverter).map(source.getUfOrgaoAvulsaType(), destination.getUfOrgaoAvulsa());
        map().setNomeOrgaoAvulsa(source.getNomeOrgaoAvulsa());
        map().setDocumentoOrgaoAvulsa(source.getDocumentoOrgaoAvulsaType().getNoMask());
        map().setValorIcms(source.getValorIcms());
        map().setValorIcmsSubstituicao(source.getValorIcmsSubstituicao());
        map().setValorTotal(source.getValorTotal());
        map().setValorTributos(source.getValorTributos());
        map().setNaturezaOperacao(source.getNaturezaOperacao());
        map().setNomeFantasiaEmitente(source.getNomeFantasiaEmitente());
        map().setNumero(source.getNumero());
        map().setRazaoSocialDestinatario(source.getRazaoSocialDestinatario());
        map().setRazaoSocialEmitente(source.getRazaoSocialEmitente());
        map().setRazaoSocialTransportador(source.getRazaoSocialTransportador());
        map().setSerie(source.getSerie());
        // The observation list is reached through getInfAdic() on the source and handed to a fresh
        // ObservacaoConverter together with the NFe's current list.
        using(new ObservacaoConverter()).map(source.getInfAdic().getObsCont(), destination.getObservacoesContribuinte());
        map().setDigestValue(source.getDigestValueSignature());
        map().setDataEmissao(source.getDataEmissaoIgnorandoTimezone());
        // The list from getChavesAcessoNFesReferenciadas() is converted into the entity's
        // nfesReferenciadas collection.
        using(nfeReferenciaConverter).map(source.getChavesAcessoNFesReferenciadas(), destination.getNfesReferenciadas());
        
        map().setCodigoMunicipioEmitente(source.getCodigoMunicipioEmitente());

        // 
        // Campos que não devem ser mapeados
        //
        skip().setId(null);
        // The skipped properties are excluded from both explicit and implicit mapping, so their
        // current values on the NFe are preserved.
        skip().setVersion(null);
        
        skip().setAutorizados(null);
        skip().setChaveAcesso(null);
        skip().setChaveUnica(null);
        skip().setCompartilhamentos(null);
        skip().setConfirmacaoRecebimento(null);
        skip().setCstat(null);
        skip().setCstatType(null);
        skip().setDataProcessamento(null);
        skip().setDataRecebimento(null);
        skip().setDocumentos(null);
        skip().setIteracoes(null);
        skip().setLote(null);
        skip().setManifestoVigente(null);
        skip().setMotivo(null);
        skip().setNumeroProtocolo(null);
        skip().setMensagemFisco(null);
        skip().setCodigoMensagemFisco(null);
        skip().setObservacoes(null);
        skip().setOrigem(null);
        skip().setRegistroEntrada(null);
        skip().setRegistroSaida(null);
        skip().setStatusArquivo(null);
        skip().setStatusArquivoType(null);
        skip().setStatusDFe(null);
        skip().setStatusDFeType(null);
        skip().setStatusDiagnosticoTributario(null);
        
        // Although it follows the skip() block, this remains an active mapping for tipo.
        map().setTipo(source.getTipo());
    }
}
