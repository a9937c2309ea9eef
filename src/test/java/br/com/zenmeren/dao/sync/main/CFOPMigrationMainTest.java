/*
 * Exercises CFOPMigrationMain against four seeded documents: two NF-e rows and two NFC-e rows,
 * each with stored XML. The ULTIMA_MIGRACAO_CFOP_ATIVO_* flags turn each migration on or off, and
 * ULTIMA_MIGRACAO_CFOP_* holds the last processed id. preparar resets the cursors to 0, and each
 * test sets the flags before calling main. The expected cfop column is a list separated by a comma
 * and a space, compared as a set so order does not matter.
 */
package br.com.zenmeren.dao.sync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import br.com.zenmeren.dao.sync.Amostras;
import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.nfe.MEConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class CFOPMigrationMainTest {

    /**
     * Replacing <total> with this string inserts a second item before the totals. An NFC-e built
     * from the one-item sample then carries CFOPs 5102 and 5405.
     */
    private static final String ITEM_CFOP_5405 = "<det nItem=\"2\"><prod><cProd>002</cProd><CFOP>5405</CFOP></prod></det><total>";

    @Before
    public void preparar() throws IOException {
        BancoTeste.limpar();
        String nfeProc = Amostras.ler("nfeProc.xml");
        String enviNFe = Amostras.ler("enviNFe.xml");
        String nfceProc = Amostras.ler("nfceProc.xml");
        BancoTeste.executar(em -> {
            em.createNativeQuery("insert into nfe (id, numero_protocolo, data_processamento, cstat) values"
                    + " (1, '135240000000001', now(), 100), (2, '135240000000004', now(), 100)").executeUpdate();
            em.createNativeQuery("insert into nfce (id, numero_protocolo, data_processamento, cstat) values"
                    + " (1, '135240000000002', now(), 100), (2, '135240000000005', now(), 100)").executeUpdate();
            documento(em, "documento_nfe", 1, nfeProc);
            // The second NF-e is stored as enviNFe.xml rather than as a proc, and it still yields
            // the same CFOPs.
            documento(em, "documento_nfe", 2, enviNFe);
            documento(em, "documento_nfce", 1, nfceProc.replace("<total>", ITEM_CFOP_5405));
            documento(em, "documento_nfce", 2, nfceProc);
        });
        MEConfig config = MEConfig.getInstance();
        // Cursors start at 0, so every document id is above them.
        config.setProperty("ULTIMA_MIGRACAO_CFOP_DocumentoNFe", 0);
        config.setProperty("ULTIMA_MIGRACAO_CFOP_DocumentoNFCe", 0);
    }

    @Test
    public void gravaOsCfopsDosItensEDesligaAMigracao() throws Exception {
        MEConfig config = MEConfig.getInstance();
        config.setProperty("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFe", true);
        config.setProperty("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFCe", true);

        CFOPMigrationMain.main(new String[0]);

        assertEquals(conjunto("5102", "6108"), cfops("select cfop from nfe where id = 1"));
        assertEquals(conjunto("5102", "6108"), cfops("select cfop from nfe where id = 2"));
        assertEquals(conjunto("5102", "5405"), cfops("select cfop from nfce where id = 1"));
        // The unmodified NFC-e sample has one item, and its cfop stays null.
        assertNull("documento com um so item fica como esta", cfop("select cfop from nfce where id = 2"));
        // The default of true makes these checks fail if main removed the flag instead of setting
        // it to false.
        assertFalse(config.getBoolean("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFe", true));
        assertFalse(config.getBoolean("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFCe", true));
        // NF-e ids 1 and 2 were processed, so the cursor ends at the last one, 2.
        assertEquals(2L, config.getLong("ULTIMA_MIGRACAO_CFOP_DocumentoNFe", 0));
    }

    @Test
    public void comAMigracaoDesativadaNadaMuda() throws Exception {
        MEConfig config = MEConfig.getInstance();
        config.setProperty("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFe", false);
        config.setProperty("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFCe", false);

        CFOPMigrationMain.main(new String[0]);

        assertEquals(0L, BancoTeste.contar("select count(*) from nfe where cfop is not null")
                + BancoTeste.contar("select count(*) from nfce where cfop is not null"));
        // The default of -1 tells an untouched 0 apart from a missing key.
        assertEquals(0L, config.getLong("ULTIMA_MIGRACAO_CFOP_DocumentoNFe", -1));
    }


    @Test
    public void semCursorGravadoComecaDoPrimeiroDocumento() throws Exception {
        semCursor("ULTIMA_MIGRACAO_CFOP_DocumentoNFe");
        MEConfig.getInstance().setProperty("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFe", true);
        MEConfig.getInstance().setProperty("ULTIMA_MIGRACAO_CFOP_ATIVO_DocumentoNFCe", false);

        CFOPMigrationMain.main(new String[0]);

        assertEquals(conjunto("5102", "6108"), cfops("select cfop from nfe where id = 1"));
    }

    /** Tira o cursor do arquivo duravel (-Ddao.sync.config), como antes da primeira execucao. */
    static void semCursor(String chave) throws IOException {
        // Reads and rewrites the whole properties file, dropping only the given key. The file must
        // already exist.
        Path arquivo = Paths.get(System.getProperty("dao.sync.config"));
        Properties duraveis = new Properties();
        try (InputStream in = Files.newInputStream(arquivo)) {
            duraveis.load(in);
        }
        duraveis.remove(chave);
        try (OutputStream out = Files.newOutputStream(arquivo)) {
            duraveis.store(out, null);
        }
    }

    static void documento(javax.persistence.EntityManager em, String tabela, long id, String dados) {
        // ?1 is bound once and used for both id and dfe_id, so each document row points at the row
        // with the same id.
        em.createNativeQuery("insert into " + tabela + " (id, dfe_id, dados) values (?1, ?1, ?2)")
                .setParameter(1, id).setParameter(2, dados).executeUpdate();
    }

    private static String cfop(String sql) {
        // Returns null when the column is null. The query must match exactly one row.
        return BancoTeste.emTransacao(em -> (String) em.createNativeQuery(sql).getSingleResult());
    }

    private static Set<String> cfops(String sql) {
        // Expects a non-null value, because null cannot be split.
        return conjunto(cfop(sql).split(", "));
    }

    private static Set<String> conjunto(String... valores) {
        return new HashSet<>(Arrays.asList(valores));
    }
}
