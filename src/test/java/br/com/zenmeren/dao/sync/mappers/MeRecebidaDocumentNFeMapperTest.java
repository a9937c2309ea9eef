/*
 * Maps a stored received message onto a DocumentoNFe with a ModelMapper configured as the
 * migration uses it: the project converters, strict matching, camel-case tokenizers and the
 * MeRecebidaDocumentNFeMapper mappings. The row is inserted with native SQL and read back as an
 * EMeRecebida entity, so the mapping works on what JPA loads. The assertions check how keys,
 * protocol, XML, status and file name come out on the document and its DFe.
 */
package br.com.zenmeren.dao.sync.mappers;

import static org.junit.Assert.assertEquals;

import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.dao.sync.converters.StatusDFEMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntradaMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoAmbienteMapConverter;
import br.com.zenmeren.dao.sync.converters.UFMapConverter;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.STATUS_LOTE;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import org.junit.Test;
import org.modelmapper.ModelMapper;
import org.modelmapper.convention.MatchingStrategies;
import org.modelmapper.convention.NameTokenizers;

public class MeRecebidaDocumentNFeMapperTest {

    private static final String CHAVE = "35240511222333000181550010000012341102030405";

    @Test
    public void mapeiaAMeRecebidaNoDocumentoNFe() {
        BancoTeste.limpar();
        // Environment is 2, the protocol is stored as a number and status_documento is the text
        // AUTORIZADO.
        BancoTeste.executar("INSERT INTO me_recebida (id, chave_acesso, tipo_ambiente, modelo, num_doc_fiscal, serie, cnpj_emit,"
                + " data_emissao, numero_protocolo, xml_autorizacao, status_documento) VALUES (3, '" + CHAVE + "', 2, '55', 1234, 1,"
                + " '11222333000181', '2024-05-10 10:20:30', 135240000012345, '<nfeProc/>', 'AUTORIZADO')");
        EMeRecebida recebida = BancoTeste.emTransacao(em -> em.find(EMeRecebida.class, 3L));

        ModelMapper mapper = new ModelMapper();
        mapper.addConverter(new UFMapConverter());
        mapper.addConverter(new StatusDFEMapConverter());
        mapper.addConverter(new TipoAmbienteMapConverter());
        mapper.addConverter(new StatusEntradaMapConverter());
        // STRICT matching, with both sides split on camel case, leaves unmatched properties to the
        // explicit mappings added next.
        mapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT)
                .setSourceNameTokenizer(NameTokenizers.CAMEL_CASE).setDestinationNameTokenizer(NameTokenizers.CAMEL_CASE);
        mapper.addMappings(new MeRecebidaDocumentNFeMapper());

        DocumentoNFe documento = mapper.map(recebida, DocumentoNFe.class);

        assertEquals(CHAVE, documento.getDFe().getChaveAcesso());
        // The unique key is the access key with the environment code 2 appended.
        assertEquals(CHAVE + "2", documento.getDFe().getChaveUnica());
        assertEquals(Integer.valueOf(1234), documento.getDFe().getNumero());
        assertEquals("11222333000181", documento.getDFe().getDocumentoEmitente());
        // The numeric protocol comes out as a string with the same digits.
        assertEquals("135240000012345", documento.getDFe().getNumeroProtocolo());
        assertEquals("<nfeProc/>", documento.getDados());
        // AUTORIZADO becomes STATUS_DFE.AUTORIZADA, and the lot is marked as processed.
        assertEquals(STATUS_LOTE.LOTE_PROCESSADO, documento.getDFe().getLote().getStatusLoteType());
        assertEquals(STATUS_DFE.AUTORIZADA, documento.getDFe().getStatusDFeType());
        // The file name is "NFE" + access key + ".xml".
        assertEquals("NFE" + CHAVE + ".xml", documento.getNome());
    }
}
