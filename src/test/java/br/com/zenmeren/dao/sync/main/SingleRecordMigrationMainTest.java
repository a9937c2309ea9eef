/*
 * Runs the single-record migration entry point end to end against the test database.
 * MigracaoRegistroTeste seeds the legacy rows and runs main, and BancoTeste counts check the rows
 * main writes. Each migrating test clears the database first, because the counts assume that only
 * the seeded rows exist. Invalid arguments are expected to come out as an IllegalArgumentException
 * whose message is compared word for word.
 */
package br.com.zenmeren.dao.sync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.dfeholder.enums.ORIGEM_COMPARTILHAMENTO;

import org.junit.Test;

public class SingleRecordMigrationMainTest {

    @Test
    public void migraONFeDoLoteMEIndicado() throws Exception {
        BancoTeste.limpar();
        // Two NF-e, ids 1 and 2, are seeded so the test can show that only the id given on the
        // command line is migrated.
        MigracaoRegistroTeste.inserirNFe(1L);
        MigracaoRegistroTeste.inserirNFe(2L);

        // main is run through executar, which returns an Integer; 0 is the expected result of a
        // successful run for model NFE and id 1.
        assertEquals(Integer.valueOf(0), MigracaoRegistroTeste.executar(() -> SingleRecordMigrationMain.main(new String[] {"NFE", "1"})));

        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe WHERE chave_acesso = '" + MigracaoRegistroTeste.CHAVE_NFE
                + "' AND numero_protocolo = '135240000000001' AND statusdfe = 1"));
        // o XML da NF-e vira o nfeProc (tipo 2) montado com o protocolo do lote-ME
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM documento_nfe WHERE tipo_documento = 2"));
        // Two sync_depara rows for id_original 1 and none for id_original 2 show that mappings are
        // written for the chosen record only.
        assertEquals(2, BancoTeste.contar("SELECT count(*) FROM sync_depara WHERE id_original = 1"));
        assertEquals(0, BancoTeste.contar("SELECT count(*) FROM sync_depara WHERE id_original = 2"));
    }

    @Test
    public void recebidaEEntregaSemStatusDoArquivoNemOrigemMigram() throws Exception {
        BancoTeste.limpar();
        MigracaoRegistroTeste.inserirRecebidaEEntrega(5L);

        // The same id 5 is passed to both models: the first run migrates the received message and
        // the second migrates its delivery history.
        assertEquals(Integer.valueOf(0), MigracaoRegistroTeste.executar(() -> SingleRecordMigrationMain.main(new String[] {"MERECEBIDA", "5"})));
        assertEquals(Integer.valueOf(0), MigracaoRegistroTeste.executar(() -> SingleRecordMigrationMain.main(new String[] {"EHISTORICOENTREGA", "5"})));

        // After both runs exactly one documento_nfe exists, and its sharing row carries the
        // OOBJ_MOTOR origin although the seeded rows had neither file status nor origin.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM documento_nfe"));
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM compartilhamento_nfe WHERE origem = " + ORIGEM_COMPARTILHAMENTO.OOBJ_MOTOR.getCodigo()));
    }

    @Test
    public void argumentosInvalidosFalhamComAMensagemDoPrograma() throws Exception {
        // Three cases: a single argument gives the missing-id message, "1a" gives the invalid-id
        // message, and NFSE, which is not in the accepted list, gives the model message.
        assertFalha("Parametro invalido: Era esperado: CTE|NFE|NFCE|MDFE|MERecebida|ELOTENFE|EVENTOCTE|EVENTONFE|EHistoricoEntrega ID", "NFE");
        assertFalha("Parametro invalido: Valor invalido para o ID do registro a ser migrado", "NFE", "1a");
        assertFalha("Parametro Modelo invalido: esperado CTE|NFE|NFCE|MDFE|MERecebida|ELOTENFE|EVENTOCTE|EVENTONFE|EHistoricoEntrega", "NFSE", "1");
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so the test fails if main
     * returns normally; any exception type other than IllegalArgumentException also propagates.
     */
    private static void assertFalha(String mensagem, String... args) throws Exception {
        try {
            MigracaoRegistroTeste.executar(() -> SingleRecordMigrationMain.main(args));
            fail("Era esperada a falha: " + mensagem);
        } catch (IllegalArgumentException e) {
            assertEquals(mensagem, e.getMessage());
        }
    }
}
