/*
 * Exercises the repository that finds old legacy NF-e records, both emitted and received, and
 * deletes them together with their dependent rows. Each test starts from a cleared database and a
 * fresh repository. The repository is built from BancoTeste's factory and initialised before the
 * test, and its EntityManager is closed afterwards. Searches return Object[] rows: the first
 * column is the legacy id, and another column holds the id of the matching row in the new nfe
 * table, or null. porId turns those rows into a sorted map so they can be compared as strings.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LimpezaTabelasAntigasRepositoryTest {

    /**
     * K1 and K2 are two distinct keys; only K1 gets a row in the new nfe table, which is what
     * separates "with" from "without a new document".
     */
    private static final String K1 = "35240511222333000181550010000012341102030405";
    private static final String K2 = "35240511222333000181550010000012351102030410";
    /**
     * The cutoff is 31 days before now; the 31L makes the product long, because 31*24*3600*1000 =
     * 2,678,400,000 would overflow an int.
     */
    private static final Date UM_MES_ATRAS = new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);

    private LimpezaTabelasAntigasRepository repositorio;

    @Before
    public void preparar() {
        BancoTeste.limpar();
        repositorio = new LimpezaTabelasAntigasRepository(BancoTeste.emf(), 100);
        repositorio.inicializar();
    }

    @After
    public void fechar() {
        repositorio.fecharEntityManager();
    }

    /**
     * The TreeMap keeps ids ascending, so keySet().toString() is stable, for example "[10, 11]".
     * Values go through Number because the numeric type depends on what the native query returns,
     * and a null column stays null.
     */
    private static Map<Long, Long> porId(List<Object[]> linhas, int colunaNova) {
        Map<Long, Long> mapa = new TreeMap<>();
        for (Object[] linha : linhas) {
            mapa.put(((Number) linha[0]).longValue(), linha[colunaNova] == null ? null : ((Number) linha[colunaNova]).longValue());
        }
        return mapa;
    }

    @Test
    public void emitidosAntigosComESemDocumentoNovoELimpezaDosDependentes() {
        // 10: antigo com documento novo; 11: antigo sem documento novo; 12: recente
        Object[][] mes = {{10, K1, "60 days"}, {11, K2, "60 days"}, {12, "35240511222333000181550010000012361102030426", "1 day"}};
        // Each record gets lote id id+20 and lote-ME id id+40, so record 10 uses 30 and 50, which
        // keeps the three records' dependent chains apart.
        for (Object[] me : mes) {
            int id = (Integer) me[0];
            BancoTeste.executar(
                    "INSERT INTO eng_mensagem_eletronica (id_mensagem_eletronica, chave_acesso, tipo_ambiente, data_emissao) VALUES ("
                            + id + ", '" + me[1] + "', 2, now() - interval '" + me[2] + "')",
                    "INSERT INTO eng_lote (id_lote) VALUES (" + (id + 20) + ")",
                    "INSERT INTO nf_lote (id_lote) VALUES (" + (id + 20) + ")",
                    "INSERT INTO eng_lote_mensagem_eletronica (id_lote_mensagem_eletronica) VALUES (" + (id + 40) + ")",
                    "INSERT INTO nf_nfe (id_mensagem_eletronica, cod_modelo) VALUES (" + id + ", '55')",
                    "INSERT INTO nf_lote_nfe (id_lote_mensagem_eletronica, lote_id, nfe_id) VALUES (" + (id + 40) + ", " + (id + 20) + ", " + id + ")",
                    "UPDATE nf_nfe SET id_lote_me_vigente = " + (id + 40) + " WHERE id_mensagem_eletronica = " + id,
                    "INSERT INTO evento (id_mensagem_eletronica) VALUES (" + id + ")",
                    "INSERT INTO eventos_nfe (id_mensagem_eletronica) VALUES (" + id + ")");
        }
        // The new nfe row has key K1 and the same environment 2 as record 10, so record 10 counts
        // as already having a new document.
        BancoTeste.executar("INSERT INTO nfe (id, chave_acesso, tipo_ambiente) VALUES (5, '" + K1 + "', 2)");

        List<Object[]> emitidos = repositorio.buscarRegistrosEmitidos(UM_MES_ATRAS, MODELO_ME.NFE);

        // For emitted records the new id is in column 2; record 12 is missing because it was
        // emitted 1 day ago, after the cutoff.
        Map<Long, Long> novos = porId(emitidos, 2);
        assertEquals("[10, 11]", novos.keySet().toString());
        assertEquals(Long.valueOf(5), novos.get(10L));
        assertNull(novos.get(11L));
        // The CTE search finds nothing because every seeded record is cod_modelo 55.
        assertEquals(0, repositorio.buscarRegistrosEmitidos(UM_MES_ATRAS, MODELO_ME.CTE).size());

        List<Number> ids = new ArrayList<>();
        ids.add(10);
        repositorio.limparIdsEmitidos(ids, MODELO_ME.NFE);

        assertEquals("[11, 12]", BancoTeste.emTransacao(em -> em.createNativeQuery(
                "SELECT id_mensagem_eletronica FROM eng_mensagem_eletronica ORDER BY 1").getResultList()).toString());
        // Each dependent table started with three rows, one per record; two rows left means only
        // record 10's chain was removed.
        for (String tabela : new String[] {"nf_nfe", "nf_lote_nfe", "eng_lote_mensagem_eletronica", "nf_lote", "eng_lote", "evento", "eventos_nfe"}) {
            assertEquals(tabela, 2, BancoTeste.contar("SELECT count(*) FROM " + tabela));
        }
        // Deleting the legacy record leaves the new nfe row in place.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe"));
    }

    @Test
    public void recebidosAntigosComESemDocumentoNovoELimpezaDosDependentes() {
        // Received row 3 has modelo 57, so the NFE filter excludes it; row 1 matches nfe 7 through
        // K1 and environment 1, while row 2 (K2) has no match.
        BancoTeste.executar(
                "INSERT INTO me_recebida (id, chave_acesso, tipo_ambiente, modelo, data_emissao) VALUES"
                        + " (1, '" + K1 + "', 1, '55', now() - interval '40 days'), (2, '" + K2 + "', 1, '55', now() - interval '40 days'),"
                        + " (3, '" + K2 + "', 1, '57', now() - interval '40 days')",
                "INSERT INTO nfe (id, chave_acesso, tipo_ambiente) VALUES (7, '" + K1 + "', 1)",
                "INSERT INTO eventos_nfe (id_mensagem_recebida) VALUES (1), (2)",
                "INSERT INTO evento (id_mensagem_recebida) VALUES (1)",
                "INSERT INTO recebe_historico_entrega (id_mensagem_recebida) VALUES (1)",
                "INSERT INTO vaccine_retorno (id_mensagem_recebida) VALUES (1)");

        // For received records the new id is in column 1, not 2.
        Map<Long, Long> novos = porId(repositorio.buscarRegistrosRecebidos(UM_MES_ATRAS, MODELO_ME.NFE), 1);
        assertEquals("{1=7, 2=null}", novos.toString());

        List<Number> ids = new ArrayList<>();
        ids.add(1);
        repositorio.limparIdsRecebidos(ids);

        // Deleting received row 1 removes its eventos_nfe, evento and delivery-history rows; row
        // 2's eventos_nfe row stays.
        assertEquals(2, BancoTeste.contar("SELECT count(*) FROM me_recebida"));
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM eventos_nfe"));
        assertEquals(0, BancoTeste.contar("SELECT count(*) FROM evento") + BancoTeste.contar("SELECT count(*) FROM recebe_historico_entrega"));
        // The vaccine_retorno row is kept, but its link to the deleted message is set to null.
        assertEquals("o retorno do Vaccine fica, desvinculado", 1, BancoTeste.contar("SELECT count(*) FROM vaccine_retorno WHERE id_mensagem_recebida IS NULL"));
    }
}
