/*
 * Defines the ModelMapper rules that build an EventoNFe from a processed NF-e event wrapper.
 * Return status, dates, recipient document, protocol, lot and receiving UF come from the return
 * part. The event date comes from the request part.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.TimezoneMapConverter;
import br.com.zenmeren.model.entidades.nfe.EventoNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProcEventoNFe;

import org.modelmapper.PropertyMap;

public class XmlProcEventoNFeMapper extends PropertyMap<IXmlProcEventoNFe, EventoNFe> {
    @Override
    protected void configure() {
        map().setCodigoRetorno(source.getXmlRetEvento().getCstat());
        map().setDescricaoEvento(source.getXmlRetEvento().getDescricaoEvento());
        map().setDataEvento(source.getXmlEvento().getDataEvento());
        using(TimezoneMapConverter.INSTANCE).map().setTimezoneDataEvento(source.getXmlEvento().getDataEventoString());
        map().setDataRegistroEvento(source.getXmlRetEvento().getDataRegistroEvento());
        using(TimezoneMapConverter.INSTANCE).map().setTimezoneDataRegistroEvento(source.getXmlRetEvento().getDataRegistroEventoString());
        map().setDocumentoDestinatario(source.getXmlRetEvento().getDocumentoDestinatarioType().getNoMask());
        // The protocol is mapped onto the nested protocoloAutorizacao property of the destination
        // rather than through a plain setter.
        map(source.getXmlRetEvento().getProtocolo(), destination.getProtocoloAutorizacao());
        map().setVersao(source.getVersao());
        map().setIdLote(source.getXmlRetEvento().getIdLote());
        map().setTipoEvento(source.getXmlRetEvento().getTipoEventoType().getTipoId());
        map(source.getXmlRetEvento().getUfRecepcaoType(), destination.getUfRecepcao());
        skip().setTipoEventoType(null);
        skip().setVersion(null);
    }
}
