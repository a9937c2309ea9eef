/*
 * Defines a deprecated ModelMapper plan that turns an ELoteNFe batch into an IteracaoSefazNFe
 * record. Values from the batch and from its first document fill the iteration and its nested DFe,
 * one converter handles the emission type, and the iteration type is fixed.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.TipoEmissaoEnumMapConverter;
import br.com.zenmeren.dfeholder.enums.TIPO_ITERACAO;
import br.com.zenmeren.me.entidade.ELoteNFe;
import br.com.zenmeren.model.entidades.nfe.IteracaoSefazNFe;

import org.modelmapper.PropertyMap;

@Deprecated
public class ELoteNFeIteracaoSefazNFeMapper extends PropertyMap<ELoteNFe, IteracaoSefazNFe> {
    /**
     * One converter instance per map, reused for the emission-type mapping each time the plan
     * runs.
     */
    private TipoEmissaoEnumMapConverter tpEmisConverter = new TipoEmissaoEnumMapConverter();

    protected void configure() {
        map().setId(source.getId());
        // Nested paths write into the DFe held by the destination, taking key values from the
        // batch's first document.
        map().getDFe().setChaveAcesso(source.getPrimeiraME().getChaveAcessoString());
        map().getDFe().setChaveUnica(source.getPrimeiraME().getChaveUnica());
        map().getDFe().setTipoAmbiente(source.getCodigoAmbiente());
        using(tpEmisConverter).map(source.getTipoEmissao(),destination.getDFe().getTipoEmissao());
        map().setDataResposta(source.getDataHoraProcessamento());
        map().setDataRespostaSefaz(source.getDataHoraRecibo());
        map().setDataIteracao(source.getDataHoraEnvio());
        map(source.getNumrRecibo(), destination.getNumeroRecibo());
        // Return code and description come from the first document's current batch processing
        // result, not from the batch itself.
        map().setCodigoRetorno(source.getPrimeiraME().getLoteMeVigente().getRetornoProcessamentoSefaz().getCodigo());
        map().setDescricaoRetorno(source.getPrimeiraME().getLoteMeVigente().getRetornoProcessamentoSefaz().getDescricao());
        map().setTipoType(TIPO_ITERACAO.DFE_RECEPCAO);


        // Excluding this nested property keeps implicit matching from filling it.
        skip().getDFe().setConteudoCustomizado(null);

    }



}
