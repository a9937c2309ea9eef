/*
 * Runs the task that removes repeated iteration and occurrence rows of old documents. The fixture
 * has three NF-e: 1 and 2 emitted sixty days ago, and 3 emitted yesterday. The models to clean
 * come from a system property, which each test sets and restaurar clears so it does not leak into
 * other tests. Each run gets a cutoff 31 days back, a timestamp one minute ahead and a range of
 * document ids. The run stores the last document id it processed in controle_task_limpeza, under a
 * key per model.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import static org.junit.Assert.assertEquals;

import br.com.zenmeren.dao.sync.BancoTeste;

import java.math.BigInteger;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LimpezaTabelasDFeIteracaoEOcorrenciaRunnableTest {

    private static final String MODELOS = "MODELOS_DFE_LIMPEZA_ITERACAO_E_OCORRENCIA";

    @Before
    public void preparar() {
        BancoTeste.limpar();
        // NF-e 1 e 2 emitidas ha dois meses, NF-e 3 ontem
        BancoTeste.executar(
                "INSERT INTO nfe (id, chave_unica, data_hora_emissao) VALUES (1, 'C1', now() - interval '60 days'),"
                        + " (2, 'C2', now() - interval '60 days'), (3, 'C3', now() - interval '1 day')",
                "INSERT INTO nfe_iteracao (nfe_id, codigo_retorno, descricao_retorno, data_iteracao) VALUES"
                        + " (1, 100, 'Autorizado', now() - interval '3 hours'), (1, 100, 'Autorizado', now() - interval '2 hours'),"
                        + " (1, 100, 'Autorizado', now() - interval '1 hour'), (1, 204, 'Duplicidade', now()),"
                        + " (3, 100, 'Autorizado', now() - interval '1 hour'), (3, 100, 'Autorizado', now())",
                "INSERT INTO nfe_ocorrencia (chave_unica, descricao, tipo_ocorrencia, data_hora) VALUES"
                        + " ('C2', 'Impressao', 5, now() - interval '1 hour'), ('C2', 'Impressao', 5, now()),"
                        + " ('C2', 'Autorizacao de uso', 1, now()), ('C3', 'Impressao', 5, now() - interval '1 hour'),"
                        + " ('C3', 'Impressao', 5, now())");
    }

    @After
    public void restaurar() {
        System.clearProperty(MODELOS);
    }

    private static void executar() {
        executar(1000);
    }

    /**
     * executar() uses a range of 1000, wide enough to cover ids 1 to 3 in one pass.
     */
    private static void executar(long range) {
        new LimpezaTabelasDFeIteracaoEOcorrenciaRunnable(BancoTeste.emf(), new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000),
                System.currentTimeMillis() + 60000L, BigInteger.valueOf(range)).run();
    }

    @Test
    public void apagaDuplicadasDosDocumentosAntigosMantendoAMaisRecente() {
        // The value is a pipe-separated model list; only NFE has seeded data here.
        System.setProperty(MODELOS, "SAT_CFE|NFE");
        executar();

        // Six iterations become four: NF-e 1 keeps one of its three code-100 rows plus the 204,
        // and NF-e 3 keeps both of its rows.
        assertEquals(4, BancoTeste.contar("SELECT count(*) FROM nfe_iteracao"));
        // The kept row is the one from an hour ago, the newest of the code-100 group; the 204 at
        // now is a separate group.
        assertEquals("fica a iteracao mais recente do grupo", 1, BancoTeste.contar(
                "SELECT count(*) FROM nfe_iteracao WHERE nfe_id = 1 AND codigo_retorno = 100 AND data_iteracao > now() - interval '90 minutes'"));
        assertEquals(2, BancoTeste.contar("SELECT count(*) FROM nfe_iteracao WHERE nfe_id = 3"));
        // Five occurrences become four: C2's two type-5 rows collapse to the newer one, checked by
        // the 30-minute window.
        assertEquals(4, BancoTeste.contar("SELECT count(*) FROM nfe_ocorrencia"));
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe_ocorrencia WHERE chave_unica = 'C2' AND tipo_ocorrencia = 5"
                + " AND data_hora > now() - interval '30 minutes'"));
        // The control value is 2, the highest old NF-e id; NF-e 3 is newer than the cutoff.
        assertEquals(2, BancoTeste.contar("SELECT id_ultima_execucao FROM controle_task_limpeza WHERE chave = 'NFE_REGISTRO_ITERACAO'"));
    }

    @Test
    public void semModelosNaoLimpa() {
        // A blank value counts as no models, so nothing is deleted and the control value reads 0.
        System.setProperty(MODELOS, " ");
        executar();

        assertEquals(6, BancoTeste.contar("SELECT count(*) FROM nfe_iteracao"));
        assertEquals(0, BancoTeste.contar("SELECT id_ultima_execucao FROM controle_task_limpeza WHERE chave = 'NFE_REGISTRO_ITERACAO'"));
    }

    @Test
    public void cadaExecucaoPercorreSoORangeDeDocumentos() {
        // CT-e antigos 100, 110 e 120, todos com iteracoes duplicadas; range 10
        BancoTeste.executar("INSERT INTO cte (id, chave_unica, data_hora_emissao) VALUES (100, 'T1', now() - interval '60 days'),"
                        + " (110, 'T2', now() - interval '60 days'), (120, 'T3', now() - interval '60 days')",
                "INSERT INTO cte_iteracao (cte_id, codigo_retorno, descricao_retorno, data_iteracao) SELECT id, 100, 'Autorizado',"
                        + " now() - n * interval '1 hour' FROM cte, generate_series(1, 2) n");
        System.setProperty(MODELOS, "CTE");
        String controle = "SELECT id_ultima_execucao FROM controle_task_limpeza WHERE chave = 'CTE_REGISTRO_ITERACAO'";

        // With range 10 the first run covers ids 100 to 110: each loses one duplicate (6 to 4),
        // and the control value becomes 110.
        executar(10);
        assertEquals("o CT-e 120 fica fora da janela [100, 110]", 2, BancoTeste.contar("SELECT count(*) FROM cte_iteracao WHERE cte_id = 120"));
        assertEquals(4, BancoTeste.contar("SELECT count(*) FROM cte_iteracao"));
        assertEquals(110, BancoTeste.contar(controle));

        // The second run starts from the stored 110 and reaches 120, so only CT-e 120 still has a
        // duplicate to remove (4 to 3).
        executar(10);
        assertEquals("110 + 10 e o ultimo CT-e antigo: janela [110, 120]", 3, BancoTeste.contar("SELECT count(*) FROM cte_iteracao"));
        assertEquals(120, BancoTeste.contar(controle));
    }
}
