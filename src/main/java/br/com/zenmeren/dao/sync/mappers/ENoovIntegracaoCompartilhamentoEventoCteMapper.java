/*
 * Configures ModelMapper to turn a Noov integration record into a CTe event sharing entry, with
 * EVENTO_CTE as its document type. The access key and send time are copied from the record. The
 * remaining flags are constants: XML shared, PDF not shared, origin unidentified and type WS_NOOV.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.StatusNoovStatusCompartilhamentoConverter;
import br.com.zenmeren.dfe.noov.ENoovIntegracao;
import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoEventoCTe;

import org.modelmapper.PropertyMap;

public class ENoovIntegracaoCompartilhamentoEventoCteMapper extends PropertyMap<ENoovIntegracao, CompartilhamentoEventoCTe> {

    @Override
    protected void configure() {
        map().setChaveAcesso(source.getChaveAcessoString());
        map().setData(source.getDhEnvio());
        map().setCompartilhouPdf(false);
        map().setCompartilhouXml(true);
        map().setOrigemType(ORIGEM_COMPARTILHAMENTO.NAO_IDENTIFICADO);
        map().setTipoType(TIPO_COMPARTILHAMENTO.WS_NOOV);
        map().setTipoDocumentoType(TIPO_DOCUMENTO.EVENTO_CTE);

        // The converter sets statusType from the Noov status. The plain status, origem, tipo and
        // tipoDocumento properties are skipped so that implicit matching does not fill them from
        // like-named source properties.
        using(new StatusNoovStatusCompartilhamentoConverter()).map(source.getNoovStatus(), destination.getStatusType());

        skip().setStatus(null);
        skip().setOrigem(null);
        skip().setTipo(null);
        skip().setTipoDocumento(null);
    }
}
