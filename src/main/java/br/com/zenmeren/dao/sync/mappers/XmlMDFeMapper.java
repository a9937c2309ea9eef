/*
 * Configures how ModelMapper fills an MDFe entity from an IXmlMDFe document. Emitter, trip, count
 * and total fields are copied by explicit property paths. The loading and unloading UF and the
 * emission type go through dedicated converters. A long list of other destination fields is
 * skipped so the mapping never writes them. ModelMapper executes configure() once against proxies
 * when the map is added, and the rules are applied on every later map call.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.TipoEmissaoEnumMapConverter;
import br.com.zenmeren.dao.sync.converters.UFMapConverter;
import br.com.zenmeren.model.entidades.mdfe.MDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlMDFe;

import org.modelmapper.PropertyMap;

public class XmlMDFeMapper extends PropertyMap<IXmlMDFe, MDFe> {

    @Override
    protected void configure() {
        // Both converter instances are created once per configure() call and then reused by every
        // mapping run through this TypeMap, so any state they hold is shared across documents.
        UFMapConverter ufConverter = new UFMapConverter();
        TipoEmissaoEnumMapConverter tpEmisConverter = new TipoEmissaoEnumMapConverter();
        
        map().setRegimeTributarioEmitente(source.getRegimeTributarioEmitente());
        map().setInscricaoEstadualEmitente(source.getInscricaoEstadualEmitente());
        map().setDataInicioViagem(source.getDataInicioViagem());
        map().setVersaoAplicativoEmitente(source.getVersaoAplicativoEmitente());
        map().setValorTotal(source.getValorTotal());
        map().setNomeFantasiaEmitente(source.getNomeFantasiaEmitente());
        map().setNumero(source.getNumero());
        map().setRazaoSocialEmitente(source.getRazaoSocialEmitente());
        map().setSerie(source.getSerie());
        map().setDigestValue(source.getDigestValueSignature());
        map().setModal(source.getModal());
        using(ufConverter).map(source.getUfCarregamentoType(), destination.getUfCarregamento());
        using(ufConverter).map(source.getUfDescarregamentoType(), destination.getUfDescarregamento());
        map().setQuantidadeCTe(source.getQuantidadeCTe());
        map().setQuantidadeNFe(source.getQuantidadeNFe());
        using(tpEmisConverter).map(source.getTipoEmissaoType(), destination.getTipoEmissao());
        map().setUnidadeMedidaCarga(source.getUnidadeMedidaCarga());
        map().setDataEmissao(source.getDataEmissaoIgnorandoTimezone());
        
        // Two-step source path through getModalRodo(): the vehicle plate is read from the road
        // modal object when the mapping executes.
        map().setPlacaVeicTracao(source.getModalRodo().getPlaca());
        
        map().setCodigoMunicipioEmitente(source.getCodigoMunicipioEmitente());

        // 
        // Campos que não devem ser mapeados
        //
        skip().setId(null);
        // Skipped destination fields keep whatever value the MDFe already has, so mapping onto a
        // loaded entity leaves its id, version and the fields listed below unchanged.
        skip().setVersion(null);
        
        skip().setAutorizados(null);
        skip().setChaveAcesso(null);
        skip().setChaveUnica(null);
        skip().setCompartilhamentos(null);
        skip().setCstat(null);
        skip().setCstatType(null);
        skip().setDataProcessamento(null);
        skip().setDataRecebimento(null);
        skip().setDocumentos(null);
        skip().setIteracoes(null);
        skip().setLote(null);
        skip().setMotivo(null);
        skip().setNumeroProtocolo(null);
        skip().setObservacoes(null);
        skip().setOrigem(null);
        skip().setRegistroSaida(null);
        skip().setStatusArquivo(null);
        skip().setStatusArquivoType(null);
        skip().setStatusDFe(null);
        skip().setStatusDFeType(null);
    }
}
