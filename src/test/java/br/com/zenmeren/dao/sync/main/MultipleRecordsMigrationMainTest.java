/*
 * Tests MultipleRecordsMigrationMain through MigracaoRegistroTeste.executar, capturing that
 * class's log4j messages in a list through an appender added before and removed after each test.
 * The first test feeds a CSV of type;id lines, including a malformed line and a missing id. It
 * then checks that both seeded documents were migrated, that the exit status was 0 and that both
 * problems were logged. The second runs without arguments and expects a warning naming
 * ./migracao.csv and no exit.
 */
package br.com.zenmeren.dao.sync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.dao.sync.BancoTeste;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipleRecordsMigrationMainTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private final List<String> mensagens = new ArrayList<>();

    /**
     * Stores each rendered message so tests can look for exact texts; no layout is needed.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            mensagens.add(event.getRenderedMessage());
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void capturarLog() {
        Logger.getLogger(MultipleRecordsMigrationMain.class).addAppender(appender);
    }

    @After
    public void soltarLog() {
        Logger.getLogger(MultipleRecordsMigrationMain.class).removeAppender(appender);
    }

    @Test
    public void migraCadaRegistroDoArquivoESegueAposLinhaInvalidaERegistroComFalha() throws Exception {
        BancoTeste.limpar();
        MigracaoRegistroTeste.inserirNFe(1L);
        MigracaoRegistroTeste.inserirCTe(2L);
        File csv = pasta.newFile("migracao.csv");
        // Four lines: seeded NFE 1, a line without separator, id 99 that was never seeded, and
        // lowercase cte with spaces around separator and id, which must still reach CT-e 2.
        Files.write(csv.toPath(), "NFE;1\nlinha sem separador\nNFE;99\ncte ; 2\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(Integer.valueOf(0), MigracaoRegistroTeste.executar(() -> MultipleRecordsMigrationMain.main(new String[] {csv.getPath()})));

        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe WHERE chave_acesso = '" + MigracaoRegistroTeste.CHAVE_NFE + "'"));
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM cte WHERE chave_acesso = '" + MigracaoRegistroTeste.CHAVE_CTE + "'"));
        assertTrue(mensagens.toString(), mensagens.contains("REGISTRO INVALIDO"));
        // The failed record shows up as a message ending in " :99".
        assertTrue(mensagens.toString(), mensagens.stream().anyMatch(m -> m.endsWith(" :99")));
    }

    @Test
    public void semArgumentoProcuraMigracaoCsvNaPastaEAvisaQuandoNaoExiste() throws Exception {
        // The default path is resolved against the working directory, as main reports it.
        String esperado = new File("./migracao.csv").getAbsolutePath();

        // Null means main returned without calling System.exit.
        assertNull(MigracaoRegistroTeste.executar(() -> MultipleRecordsMigrationMain.main(new String[0])));

        assertTrue(mensagens.toString(), mensagens.contains("NAO ENCONTRADO O ARQUIVO ESPERADO: [" + esperado + "]"));
    }
}
