/*
 * Covers the rule that decides whether a document's status may change, and the occurrence rows
 * written for a change. It tests live sync (NOcorrenciaDFeSinc) first and migration
 * (NOcorrenciaDFeMigr) second. The helpers build an NF-e or CT-e with a given status, and a
 * homologation DocumentoNFe with a chosen emission type. Occurrences are read back from
 * nfe_ocorrencia, newest first, and each test starts from a cleared database.
 */
package br.com.zenmeren.dao.sync.negocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.TIPO_OCORRENCIA;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.utils.core.dao.sync.aop.SyncContext;

public class NOcorrenciaDFeTest {

    private static final String CHAVE = "35240511222333000181550010000012341102030405";

    private final NOcorrenciaDFeSinc sinc = new NOcorrenciaDFeSinc();

    @Before
    public void limpar() {
        BancoTeste.limpar();
    }

    private static <D extends DFe> D dfe(D dfe, STATUS_DFE status) {
        dfe.setStatusDFeType(status);
        return dfe;
    }

    /**
     * The check always uses NORMAL emission with the last flag false, so only the two statuses and
     * the document type vary.
     */
    private boolean pode(DFe atual, DFe novo) {
        return sinc.podeAtualizarStatus(atual, novo, TIPO_EMISSAO.NORMAL, false);
    }

    @Test
    public void transicoesDeStatus() {
        assertTrue(pode(dfe(new NFe(), STATUS_DFE.NAO_PROCESSADA), dfe(new NFe(), STATUS_DFE.AUTORIZADA)));
        assertTrue(pode(dfe(new NFe(), STATUS_DFE.AUTORIZADA), dfe(new NFe(), STATUS_DFE.CANCELADA)));
        // Once AUTORIZADA, a document may still become CANCELADA but not REJEITADA, while
        // REJEITADA may still become AUTORIZADA.
        assertFalse(pode(dfe(new NFe(), STATUS_DFE.AUTORIZADA), dfe(new NFe(), STATUS_DFE.REJEITADA)));
        assertTrue(pode(dfe(new NFe(), STATUS_DFE.REJEITADA), dfe(new NFe(), STATUS_DFE.AUTORIZADA)));
        assertTrue(pode(dfe(new NFe(), STATUS_DFE.EM_PROCESSAMENTO_SEFAZ), dfe(new NFe(), STATUS_DFE.CANCELADA)));
        assertTrue("falha de consulta aceita qualquer status", pode(dfe(new NFe(), STATUS_DFE.FALHA_CONSULTA), dfe(new NFe(), STATUS_DFE.NAO_PROCESSADA)));
        assertFalse("cancelada e final", pode(dfe(new NFe(), STATUS_DFE.CANCELADA), dfe(new NFe(), STATUS_DFE.AUTORIZADA)));
        // INUTILIZADA to AUTORIZADA depends on the type: a CT-e may make the change, an NF-e may
        // not.
        assertTrue("CT-e inutilizado pode ser autorizado", pode(dfe(new CTe(), STATUS_DFE.INUTILIZADA), dfe(new CTe(), STATUS_DFE.AUTORIZADA)));
        assertFalse("NF-e inutilizada nao", pode(dfe(new NFe(), STATUS_DFE.INUTILIZADA), dfe(new NFe(), STATUS_DFE.AUTORIZADA)));
    }

    private static DocumentoNFe documento(STATUS_DFE status, TIPO_EMISSAO emissao) {
        NFe nfe = dfe(new NFe(), status);
        nfe.setChaveAcesso(CHAVE);
        nfe.setTipoAmbiente(TIPO_AMBIENTE.HOMOLOGACAO.getValue());
        DocumentoNFe doc = new DocumentoNFe();
        doc.setDFe(nfe);
        doc.setChaveAcesso(CHAVE);
        doc.setTipoAmbienteType(TIPO_AMBIENTE.HOMOLOGACAO);
        doc.setTipoEmissao(emissao.getValue());
        return doc;
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> ocorrencias() {
        return BancoTeste.emTransacao(em -> em.createNativeQuery(
                "SELECT tipo_ocorrencia, data_hora, chave_unica FROM nfe_ocorrencia ORDER BY data_hora DESC").getResultList());
    }

    @Test
    public void sincronizacaoGravaUmaOcorrenciaNaDataDaMensagem() {
        // 1715350000000 ms is passed as the message time, so the stored date can be compared
        // exactly.
        long timestamp = 1715350000000L;
        BancoTeste.executar(em -> sinc.gerarOcorrencias(new SyncContext(em, "incluir", "x", timestamp, null),
                dfe(new NFe(), STATUS_DFE.NAO_PROCESSADA), documento(STATUS_DFE.AUTORIZADA, TIPO_EMISSAO.NORMAL)));
        // CANCELADA to AUTORIZADA is refused, so gerarOcorrencias returns null and writes no row;
        // the count below stays at 1.
        BancoTeste.executar(em -> assertNull("transicao proibida nao gera ocorrencia", sinc.gerarOcorrencias(
                new SyncContext(em, "incluir", "x", timestamp, null), dfe(new NFe(), STATUS_DFE.CANCELADA),
                documento(STATUS_DFE.AUTORIZADA, TIPO_EMISSAO.NORMAL))));

        List<Object[]> linhas = ocorrencias();
        assertEquals(1, linhas.size());
        assertEquals(TIPO_OCORRENCIA.AUTORIZACAO_DE_USO.getCodigo(), linhas.get(0)[0]);
        // The occurrence is dated with the context timestamp, not the current clock.
        assertEquals(timestamp, ((java.util.Date) linhas.get(0)[1]).getTime());
        // chave_unica is the access key followed by the homologation environment value.
        assertEquals(CHAVE + TIPO_AMBIENTE.HOMOLOGACAO.getValue(), linhas.get(0)[2]);
    }

    @Test
    public void migracaoGravaOHistoricoDeStatus() {
        DocumentoNFe normal = documento(STATUS_DFE.AUTORIZADA, TIPO_EMISSAO.NORMAL);
        normal.getDFe().setDataProcessamento(new java.util.Date(1715350000000L));
        // Migration passes null as the current DFe and takes the date from dataProcessamento;
        // NORMAL emission gives one occurrence.
        BancoTeste.executar(em -> new NOcorrenciaDFeMigr().gerarOcorrencias(new SyncContext(em, "incluir", "x", SyncContext.TYPE.MIGRATION), null, normal));
        assertEquals(1, ocorrencias().size());

        // The database is cleared so that only the contingency run's rows are counted.
        BancoTeste.limpar();
        DocumentoNFe contingencia = documento(STATUS_DFE.AUTORIZADA, TIPO_EMISSAO.OFFLINE);
        contingencia.getDFe().setDataProcessamento(new java.util.Date(1715350000000L));
        BancoTeste.executar(em -> new NOcorrenciaDFeMigr().gerarOcorrencias(new SyncContext(em, "incluir", "x", SyncContext.TYPE.MIGRATION), null, contingencia));

        List<Object[]> linhas = ocorrencias();
        // OFFLINE emission gives three rows, newest first: authorization of use, printing, then
        // contingency activation.
        assertEquals(3, linhas.size());
        assertEquals(TIPO_OCORRENCIA.AUTORIZACAO_DE_USO.getCodigo(), linhas.get(0)[0]);
        assertEquals(TIPO_OCORRENCIA.IMPRESSAO.getCodigo(), linhas.get(1)[0]);
        assertEquals(TIPO_OCORRENCIA.ACIONAMENTO_CONTINGENCIA.getCodigo(), linhas.get(2)[0]);
        // The contingency row is dated 1715349998000, 2000 ms before the processing date
        // 1715350000000, so it sorts before the others.
        assertEquals(1715349998000L, ((java.util.Date) linhas.get(2)[1]).getTime());
    }
}
