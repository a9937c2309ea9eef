/*
 * Deprecated ModelMapper configuration from an NFe batch pojo to DocumentoNFe. Its one explicit
 * mapping is the creation date, and it excludes ids, typed enums and many emitter, tax, transport
 * and contingency fields. Any remaining properties are left to ModelMapper's implicit name
 * matching.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.me.entidade.ENFeLoteNFePojo;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;

import java.util.Date;

import org.modelmapper.PropertyMap;

@Deprecated
public class ENFeLoteDocumentoNFeMapper extends PropertyMap<ENFeLoteNFePojo, DocumentoNFe>{

    @Override
    protected void configure() {
        // Ids and typed enum properties are excluded, so this map never fills them from the pojo.
        skip().setTipoDocumento(null);
        skip().getDFe().setStatusArquivoType(null);
        skip().setTipoAmbienteType(null);
        skip().setId(null);
        skip().getDFe().setId(null);
        // The creation date does not come from the source; it is a Date built inside configure.
        map().setDataCriacao(new Date());
        //REGISTRO ENTRADA
        skip().getDFe().getRegistroEntrada().setStatus(null);
        // From here down, emitter, tax, freight, vehicle, avulsa and contingency fields and custom
        // content stay unset by this map.
        skip().getDFe().setNomeFantasiaEmitente(null);
        skip().getDFe().setVersaoAplicativoEmitente(null);
        skip().getDFe().setRegimeTributarioEmitente(null);
        skip().getDFe().setInscricaoEstadualEmitente(null);
        skip().getDFe().setTempoAutorizacao(null);
        skip().getDFe().setFinalidade(null);
        skip().getDFe().setCfop(null);
        skip().getDFe().setIndicadorPagamento(null);
        skip().getDFe().setIndicadorConsumidorFinal(null);
        skip().getDFe().setIndicadorPresenca(null);
        skip().getDFe().setValorIcms(null);
        skip().getDFe().setValorIcmsSubstituicao(null);
        skip().getDFe().setValorTributos(null);
        skip().getDFe().setModalidadeFrete(null);
        skip().getDFe().setPlacaVeiculo(null);
        skip().getDFe().setUfVeiculo(null);
        skip().getDFe().setUfDestinatario(null);
        skip().getDFe().setNomeOrgaoAvulsa(null);
        skip().getDFe().setDocumentoOrgaoAvulsa(null);
        skip().getDFe().setUfOrgaoAvulsa(null);
        skip().getDFe().setUfTransportador(null);
        skip().getDFe().setDataContingencia(null);
        skip().getDFe().setJustificativaContingencia(null);
        skip().getDFe().setConteudoCustomizado(null);
        
        
    }
    
}
