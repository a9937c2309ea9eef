/*
 * Holds the rules that ModelMapper applies when it turns an EHistoricoEntregaEvento into a
 * CompartilhamentoEventoNFe. Fields are copied one to one, the access key and environment come
 * from the nested received document, and JMS, false and empty strings are written as constants.
 * Status and origem are handed to converters.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.OrigemEntregaOrigemCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntregaStatusCompartilhamentoConverter;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.me.entidade.EHistoricoEntregaEvento;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoEventoNFe;

import org.modelmapper.PropertyMap;

public class EHistoricoEntregaCompartilhamentoEventoNFeMapper extends PropertyMap<EHistoricoEntregaEvento, CompartilhamentoEventoNFe> {

    @Override
    protected void configure() {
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

        map().setTipoDocumento(source.getCodTipoDoc());
        map().setTipoEvento(source.getCodTipoEvt());

        // The converter gets the whole source status and decides the destination status, so no
        // direct property match between the two is relied on.
        using(new StatusEntregaStatusCompartilhamentoConverter()).map(source.getStatus(), destination.getStatus());

        using(new OrigemEntregaOrigemCompartilhamentoConverter()).map(source.getOrigem(), destination.getOrigem());

    }

}
