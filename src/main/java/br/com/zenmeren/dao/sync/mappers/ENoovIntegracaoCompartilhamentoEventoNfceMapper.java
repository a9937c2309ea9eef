/*
 * Configures ModelMapper to turn an ENoovIntegracao record into a CompartilhamentoEventoNFCe
 * sharing entry. The access key and send time come from the source, the flags and enum types are
 * fixed constants, and the status is derived by a converter.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.StatusNoovStatusCompartilhamentoConverter;
import br.com.zenmeren.dfe.noov.ENoovIntegracao;
import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoEventoNFCe;

import org.modelmapper.PropertyMap;

public class ENoovIntegracaoCompartilhamentoEventoNfceMapper extends PropertyMap<ENoovIntegracao, CompartilhamentoEventoNFCe> {

    @Override
    protected void configure() {
        this.map().setChaveAcesso(this.source.getChaveAcessoString());
        this.map().setData(this.source.getDhEnvio());
        // Fixed flags: every entry built here records the XML as shared and the PDF as not shared,
        // whatever the source holds.
        this.map().setCompartilhouPdf(false);
        this.map().setCompartilhouXml(true);
        this.map().setOrigemType(ORIGEM_COMPARTILHAMENTO.NAO_IDENTIFICADO);
        this.map().setTipoType(TIPO_COMPARTILHAMENTO.WS_NOOV);
        this.map().setTipoDocumentoType(TIPO_DOCUMENTO.ENVI_EVENTO_NFCE);

        // The Noov status is not copied as is; StatusNoovStatusCompartilhamentoConverter turns it
        // into the destination's status type.
        this.using(new StatusNoovStatusCompartilhamentoConverter()).map(this.source.getNoovStatus(), this.destination.getStatusType());

        // The raw status, origin, type and document-type properties are skipped, so ModelMapper's
        // implicit name matching does not fill them and only the enum-valued setters above apply.
        this.skip().setStatus(null);
        this.skip().setOrigem(null);
        this.skip().setTipo(null);
        this.skip().setTipoDocumento(null);
    }
}
