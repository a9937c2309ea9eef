/*
 * Declares a ModelMapper PropertyMap from an IXmlEventoNFe source to an EventoNFCe entity.
 * ModelMapper runs configure() against recording proxies when the map is registered, so each
 * statement declares a rule rather than copying a value at that moment.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.TimezoneMapConverter;
import br.com.zenmeren.model.entidades.nfce.EventoNFCe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlEventoNFe;

import org.modelmapper.PropertyMap;

public class XmlEventoNFCeMapper extends PropertyMap<IXmlEventoNFe, EventoNFCe> {

    @Override
    protected void configure() {
        map().setDescricaoEvento(source.getTipoEventoType().getDescricao());
        map().setDataEvento(source.getDataEvento());
        using(TimezoneMapConverter.INSTANCE).map().setTimezoneDataEvento(source.getDataEventoString());
        // The registration date, its timezone and the authorization protocol are left untouched by
        // this map, including by ModelMapper's implicit name matching.
        skip().setDataRegistroEvento(null);
        skip().setTimezoneDataRegistroEvento(null);
        skip().setProtocoloAutorizacao(null);
        map().setVersao(source.getVersao());
        map().setIdLote(source.getIdLote());
        map().setTipoEvento(source.getTipoEventoType().getTipoId());
        map(source.getUfRecepcaoType(), destination.getUfRecepcao());
        
        skip().setTipoEventoType(null);
        
        skip().setVersion(null);
    }
}
