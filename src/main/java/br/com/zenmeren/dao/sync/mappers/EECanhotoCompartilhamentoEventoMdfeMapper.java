/*
 * ModelMapper property map that builds a CompartilhamentoEventoMDFe from an EECanhotoIntegracao.
 * The access key and send date come from the source. The flags mark the XML as shared and the PDF
 * as not shared, the origin is NAO_IDENTIFICADO and the sharing type is WS_ECANHOTO.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.StatusECanhotoStatusCompartilhamentoConverter;
import br.com.zenmeren.dfe.ecanhoto.EECanhotoIntegracao;
import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoEventoMDFe;

import org.modelmapper.PropertyMap;

public class EECanhotoCompartilhamentoEventoMdfeMapper extends PropertyMap<EECanhotoIntegracao, CompartilhamentoEventoMDFe>{

    @Override
    protected void configure() {
        map().setChaveAcesso(source.getChaveAcessoString());
        map().setData(source.getDhEnvio());
        map().setCompartilhouPdf(false);
        map().setCompartilhouXml(true);
        map().setOrigemType(ORIGEM_COMPARTILHAMENTO.NAO_IDENTIFICADO);
        map().setTipoType(TIPO_COMPARTILHAMENTO.WS_ECANHOTO);
        // PROC_EVENTO_MDFE is the only fixed setting that differs from the NFe event variant of
        // this map.
        map().setTipoDocumentoType(TIPO_DOCUMENTO.PROC_EVENTO_MDFE);

        // A new converter instance is created when this map is configured, and it turns the
        // ecanhoto status into statusType. The raw status, origem, tipo and tipoDocumento setters
        // are skipped so implicit matching does not also write them.
        using(new StatusECanhotoStatusCompartilhamentoConverter())
                .map(source.getEcanhotoStatus(), destination.getStatusType());
        skip().setStatus(null);
        skip().setOrigem(null);
        skip().setTipo(null);
        skip().setTipoDocumento(null);
    }

}
