/*
 * Defines the ModelMapper rules that build an EventoMDFe from a processed MDF-e event wrapper.
 * Most fields come from the return part of the wrapper. The event date comes from the request
 * part, and versao comes from the wrapper itself.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.TimezoneMapConverter;
import br.com.zenmeren.model.entidades.mdfe.EventoMDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlProcEventoMDFe;

import org.modelmapper.PropertyMap;

public class XmlProcEventoMDFeMapper extends PropertyMap<IXmlProcEventoMDFe, EventoMDFe> {
    @Override
    protected void configure() {
        map().setCodigoRetorno(source.getXmlRetEvento().getCstat());
        map().setDescricaoEvento(source.getXmlRetEvento().getDescricaoEvento());
        map().setDataEvento(source.getXmlEvento().getDataEvento());
        using(TimezoneMapConverter.INSTANCE).map().setTimezoneDataEvento(source.getXmlEvento().getDataEventoString());
        map().setDataRegistroEvento(source.getXmlRetEvento().getDataRegistroEvento());
        using(TimezoneMapConverter.INSTANCE).map().setTimezoneDataRegistroEvento(source.getXmlRetEvento().getDataRegistroEventoString());
        map(source.getXmlRetEvento().getProtocolo(), destination.getProtocoloAutorizacao());
        map().setVersao(source.getVersao());
        map().setIdLote(source.getXmlRetEvento().getId());
        // Only the numeric id of the event type is stored. The typed tipoEventoType is skipped
        // below so that implicit matching does not also fill it.
        map().setTipoEvento(source.getXmlRetEvento().getTipoEventoType().getTipoId());
        map(source.getXmlRetEvento().getUfRecepcaoType(), destination.getUfRecepcao());
        skip().setTipoEventoType(null);
        skip().setVersion(null);
    }
}
