package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.model.entidades.nfe.EventoNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProcEventoNFe;
import br.com.zenmeren.util.Timezone;

import org.modelmapper.PropertyMap;

public class XmlProcEventoNFeMapper extends PropertyMap<IXmlProcEventoNFe, EventoNFe> {
    @Override
    protected void configure() {
        skip().setCodigoRetorno(source.getXmlRetEvento().getCstat());
        map().setDescricaoEvento(source.getXmlRetEvento().getDescricaoEvento());
        map().setDataEvento(source.getXmlEvento().getDataEvento());
        map().setTimezoneDataEvento(Timezone.getTimezone(source.getXmlEvento().getDataEventoString()));
        map().setDataRegistroEvento(source.getXmlRetEvento().getDataRegistroEvento());
        map().setTimezoneDataRegistroEvento(Timezone.getTimezone(source.getXmlRetEvento().getDataRegistroEventoString()));
        map().setDocumentoDestinatario(source.getXmlRetEvento().getDocumentoDestinatarioType().getNoMask());
        map(source.getXmlRetEvento().getProtocolo(), destination.getProtocoloAutorizacao());
        map().setVersao(source.getVersao());
        map().setIdLote(source.getXmlRetEvento().getIdLote());
        map().setTipoEvento(source.getXmlRetEvento().getTipoEventoType().getTipoId());
        map(source.getXmlRetEvento().getUfRecepcaoType(), destination.getUfRecepcao());
        skip().setTipoEventoType(null);
        skip().setVersion(null);
    }
}
