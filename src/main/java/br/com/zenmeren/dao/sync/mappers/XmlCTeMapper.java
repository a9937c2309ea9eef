/*
 * Declares a ModelMapper PropertyMap that copies values from an IXmlCTe wrapper into a CTe entity.
 * configure() pairs wrapper getters with entity properties and takes party documents in their
 * getNoMask() form. UF and observation data go through dedicated converters. Two nested converters
 * decide what happens when the destination already holds a value: the e-mail keeps a non-blank
 * existing value, and the observation list keeps a non-empty existing list. Key, status, protocol,
 * lote and origin properties are skipped, so this map never writes them.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.UFMapConverter;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.cte.ObservacaoContribuinteCTe;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlCTe;
import br.com.zenmeren.model.xml.wrapper.dfe.support.IXmlObsCont;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.Converter;
import org.modelmapper.PropertyMap;
import org.modelmapper.spi.MappingContext;

public class XmlCTeMapper extends PropertyMap<IXmlCTe, CTe> {

    /**
     * Prefers the destination's current e-mail. StringUtils.isNotBlank rejects null, empty and
     * whitespace-only strings, so a destination of "  " is replaced by the source value, while any
     * other destination value stays unchanged.
     */
    static class EmailDestinatarioConverter implements Converter<String, String> {

        @Override
        public String convert(final MappingContext<String, String> mappingContext) {
            return StringUtils.isNotBlank(mappingContext.getDestination()) ? mappingContext.getDestination() : mappingContext.getSource();
        }
    }

    /**
     * Builds contributor observations from the XML list, but returns a non-empty destination list
     * unchanged, so existing entries are never replaced.
     */
    static class ObservacaoConverter implements Converter<List<IXmlObsCont>, List<ObservacaoContribuinteCTe>> {
        @Override
        public List<ObservacaoContribuinteCTe> convert(MappingContext<List<IXmlObsCont>, List<ObservacaoContribuinteCTe>> context) {
            List<ObservacaoContribuinteCTe> result = context.getDestination();
            if(result != null && ! result.isEmpty()) return result;
            result = new ArrayList<>();
            // A null source yields an empty list rather than null. Null elements are skipped, so a
            // source of [obs, null] produces one entry.
            if(context.getSource() == null) return result;
            for(IXmlObsCont obs : context.getSource()) {
                if(obs == null) continue;
                ObservacaoContribuinteCTe obscont = new ObservacaoContribuinteCTe();
                obscont.setChave(obs.getXCampo());
                obscont.setValor(obs.getXTexto());
                // The parent context's destination is the object being mapped. When it is a CTe,
                // each observation points back to it and copies the tipoMigracao the CTe holds at
                // this moment.
                Object parentDest = context.getParent().getDestination();
                if(parentDest instanceof CTe) {
                    obscont.setDFe((CTe)parentDest);
                    obscont.setTipoMigracao(obscont.getDFe().getTipoMigracao());
                }

                result.add(obscont);
            }

            return result;
        }
    }

    @Override
    protected void configure() {
        final UFMapConverter ufConverter = new UFMapConverter();

        this.map(source.getRegimeTributarioEmitente(), destination.getRegimeTributarioEmitente());
        this.map(source.getInscricaoEstadualEmitente(), destination.getInscricaoEstadualEmitente());
        this.map(source.getCfop(), destination.getCfop());
        this.map(source.getDataContingencia(), destination.getDataContingencia());
        this.map(source.getJustificativaContingencia(), destination.getJustificativaContingencia());
        // Runs the converter above, so a non-blank e-mail already on the CTe wins over the XML
        // value.
        this.using(new EmailDestinatarioConverter()).map(source.getEmailDestinatario(), destination.getEmailDestinatario());
        this.map(source.getVersaoAplicativoEmitente(), destination.getVersaoAplicativoEmitente());
        // getNoMask() gives the unmasked form of each party document, and only that form is stored
        // here and for the other parties below.
        this.map(source.getDocumentoDestinatarioType().getNoMask(), destination.getDocumentoDestinatario());
        this.map(source.getCodigoMunicipioEnvio(), destination.getCodigoMunicipioEnvio());
        this.map(source.getCodigoMunicipioFinal(), destination.getCodigoMunicipioFinal());
        this.map(source.getCodigoMunicipioInicio(), destination.getCodigoMunicipioInicio());
        this.using(ufConverter).map(source.getUfDestinatarioType(), destination.getUfDestinatario());
        this.map(source.getValorTotal(), destination.getValorTotal());
        this.map(source.getNaturezaOperacao(), destination.getNaturezaOperacao());
        this.map(source.getNomeFantasiaEmitente(), destination.getNomeFantasiaEmitente());
        this.map(source.getNumero(), destination.getNumero());
        this.map(source.getRazaoSocialDestinatario(), destination.getRazaoSocialDestinatario());
        this.map(source.getDocumentoEmitenteType().getNoMask(), destination.getDocumentoEmitente());
        this.map(source.getRazaoSocialEmitente(), destination.getRazaoSocialEmitente());
        this.map(source.getSerie(), destination.getSerie());
        // The list comes from infAdic.obsCont through ObservacaoConverter, which relies on the
        // parent context to link each entry to this CTe.
        this.using(new ObservacaoConverter()).map(source.getInfAdic().getObsCont(), destination.getObservacoesContribuinte());
        this.map(source.getDigestValueSignature(), destination.getDigestValue());

        this.map(source.getDocumentoTomadorType().getNoMask(), destination.getDocumentoTomador());
        this.map(source.getNomeTomador(), destination.getNomeTomador());
        this.map(source.getDocumentoRecebedorType().getNoMask(), destination.getDocumentoRecebedor());
        this.map(source.getNomeRecebedor(), destination.getNomeRecebedor());
        this.map(source.getDocumentoExpedidorType().getNoMask(), destination.getDocumentoExpedidor());
        this.map(source.getNomeExpedidor(), destination.getNomeExpedidor());
        this.map(source.getDocumentoRemetenteType().getNoMask(), destination.getDocumentoRemetente());
        this.map(source.getNomeRemetente(), destination.getNomeRemetente());
        this.map(source.getRecebedorRetira(), destination.getRecebedorRetira());

        this.map(source.getTipoServico(), destination.getTipoServico());
        this.map(source.getValorReceber(), destination.getValorReceber());
        // The emission date is read through getDataEmissaoIgnorandoTimezone, not through a
        // timezone-aware getter.
        this.map(source.getDataEmissaoIgnorandoTimezone(), destination.getDataEmissao());
        this.map(source.getCodigoMunicipioEmitente(), destination.getCodigoMunicipioEmitente());

        // This map never writes these properties, so identifiers, keys, status, lote, origin and
        // registration data on the destination keep whatever they already held.
        this.skip(destination.getId());
        this.skip(destination.getAutorizados());
        this.skip(destination.getChaveAcesso());
        this.skip(destination.getChaveUnica());
        this.skip(destination.getCompartilhamentos());
        this.skip(destination.getConfirmacaoRecebimento());
        this.skip(destination.getCstat());
        this.skip(destination.getCstatType());
        this.skip(destination.getDataProcessamento());
        this.skip(destination.getDataRecebimento());
        this.skip(destination.getDocumentos());
        this.skip(destination.getIteracoes());
        this.skip(destination.getLote());
        this.skip(destination.getMotivo());
        this.skip(destination.getNumeroProtocolo());
        this.skip(destination.getObservacoes());
        this.skip(destination.getOrigem());
        this.skip(destination.getRegistroEntrada());
        this.skip(destination.getRegistroSaida());
        this.skip(destination.getStatusArquivo());
        this.skip(destination.getStatusArquivoType());
        this.skip(destination.getStatusDFe());
        this.skip(destination.getStatusDFeType());
        
        this.map(source.getModal(), destination.getModal());
        this.map(source.getTipo(), destination.getTipo());
    }

}
