/*
 * Maps an ELogCompartilhamento log entry to a CompartilhamentoNFe via ModelMapper. Explicit
 * getter-to-setter pairs cover the shared fields, three converters translate status, origin and
 * delivery values into *Type properties, and a constant marks each result as NFE.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.FormaEntregaTipoCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusEnvioEmailStatusCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.TipoOrigemOrigemCompartilhamentoConverter;
import br.com.zenmeren.mail.entidade.ELogCompartilhamento;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoNFe;

import org.modelmapper.PropertyMap;

public class ELogCompartilhamentoCompartilhamentoNfeMapper 
extends PropertyMap<ELogCompartilhamento, CompartilhamentoNFe> {

	/**
	 * Invoked by ModelMapper when the map is added; statements here only record mappings through
	 * proxy objects.
	 */
	@Override
	public void configure() {


        map().setChaveAcesso(source.getChaveAcesso());
        map().setData(source.getData());
        map().setDescricaoStatus(source.getDescricaoFalha());
        map().setCompartilhouPdf(source.getEnviouDame());
        map().setCompartilhouXml(source.getEnviouMe());
        map().setAutomatico(source.getIsAutomatico());
        map().setTipoDocumentoType(TIPO_DOCUMENTO.NFE);


        // Each converter receives the source value and hands its result to the *Type setter named
        // second.
        using(new StatusEnvioEmailStatusCompartilhamentoConverter()).map(source.getStatus(), destination.getStatusType());
        using(new TipoOrigemOrigemCompartilhamentoConverter()).map(source.getOrigemEnvio(), destination.getOrigemType());
        using(new FormaEntregaTipoCompartilhamentoConverter()).map(source.getFormaEntrega(), destination.getTipoType());


        // These exclusions stop implicit name matching from filling the raw properties next to the
        // converted *Type ones.
        skip().setStatus(null);
        skip().setOrigem(null);
        skip().setTipo(null);
        skip().setTipoDocumento(null);
	}
}
