/*
 * ModelMapper property map that builds a CompartilhamentoCTe from an EAverbacao. The access key
 * and environment come from the source's mensagem eletronica, and the date and description come
 * from the averbacao itself. Both shared flags are false, and the origin, sharing type and
 * document type are fixed constants.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.StatusAverbacaoStatusCompartilhamentoConverter;
import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_COMPARTILHAMENTO;
import br.com.zenmeren.me.entidade.EAverbacao;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;

import org.modelmapper.PropertyMap;

public class EAverbacaoCompartilhamentoCteMapper extends PropertyMap<EAverbacao, CompartilhamentoCTe> {

    @Override
    protected void configure() {
        map().setChaveAcesso(source.getMensagemEletronica().getChaveAcessoString());
        map().setData(source.getData());
        map().setCompartilhouPdf(false);
        map().setCompartilhouXml(false);
        map().setOrigemType(ORIGEM_COMPARTILHAMENTO.OOBJ_MOTOR);
        map().setTipoType(TIPO_COMPARTILHAMENTO.WS_PAMCARY);
        map().setTipoDocumentoType(TIPO_DOCUMENTO.CTE);
        map().setTipoAmbiente(source.getMensagemEletronica().getCodigoAmbiente());
        map().setDescricao(source.getDescricao());
        
        // The status goes through the converter into statusType. The raw status, origem, tipo and
        // tipoDocumento properties are skipped, so implicit name matching does not write them
        // alongside the typed setters above.
        using(new StatusAverbacaoStatusCompartilhamentoConverter())
            .map(source.getStatus(), destination.getStatusType());
        skip().setStatus(null);
        skip().setOrigem(null);
        skip().setTipo(null);
        skip().setTipoDocumento(null);
    }

}
