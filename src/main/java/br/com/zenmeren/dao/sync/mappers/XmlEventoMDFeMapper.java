/*
 * Declares a ModelMapper PropertyMap from an IXmlEventoMDFe wrapper to an EventoMDFe, with the
 * same pairs and skips as the CT-e event map. The description and the type id both come from the
 * source's tipoEventoType, and the timezone comes from the date string.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.TimezoneMapConverter;
import br.com.zenmeren.model.entidades.mdfe.EventoMDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlEventoMDFe;

import org.modelmapper.PropertyMap;

public class XmlEventoMDFeMapper extends PropertyMap<IXmlEventoMDFe, EventoMDFe> {

    @Override
    protected void configure() {
        this.map(source.getTipoEventoType().getDescricao(), destination.getDescricaoEvento());
        this.map(source.getDataEvento(), destination.getDataEvento());
        this.using(TimezoneMapConverter.INSTANCE).map(source.getDataEventoString(), destination.getTimezoneDataEvento());

        this.skip(destination.getDataRegistroEvento());
        this.skip(destination.getTimezoneDataRegistroEvento());
        this.skip(destination.getProtocoloAutorizacao());
        this.map(source.getVersao(), destination.getVersao());
        this.skip(destination.getIdLote());

        // The event type is stored as the type's tipoId. The tipoEventoType property is skipped so
        // implicit matching does not touch it.
        this.map(source.getTipoEventoType().getTipoId(), destination.getTipoEvento());

        this.map(source.getUfRecepcaoType(), destination.getUfRecepcao());
        this.skip(destination.getTipoEventoType());
        this.skip(destination.getVersion());
    }

}
