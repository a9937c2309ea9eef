/*
 * Helpers shared by the migration main tests. They seed emitted NF-e and CT-e rows and a received
 * NF-e with its delivery into the old tables, each with a sample XML. They also run a main while
 * turning System.exit into a returned status. executar swaps in a JVM-wide SecurityManager whose
 * checkExit throws Saida, reads the status from it and restores the previous manager in finally,
 * so calls should not overlap across threads.
 */
package br.com.zenmeren.dao.sync.main;

import br.com.zenmeren.dao.sync.Amostras;
import br.com.zenmeren.dao.sync.BancoTeste;

import java.io.IOException;
import java.security.Permission;

/** Documentos emitidos nas tabelas antigas (com os XMLs de amostra) e a execucao de um main que termina com System.exit. */
final class MigracaoRegistroTeste {

    /**
     * Keys written to the seeded rows and queried by the tests that use these helpers.
     */
    static final String CHAVE_NFE = "35240511222333000181550010000012351102030410";
    static final String CHAVE_CTE = "41240555666777000181570010000007781223344569";
    static final String CHAVE_RECEBIDA = "35240511222333000181550010000012341102030405";

    interface Main {
        void executar() throws Exception;
    }

    /**
     * Thrown from checkExit to stop the exit and carry its status back to executar.
     */
    private static final class Saida extends SecurityException {
        private static final long serialVersionUID = 1L;
        private final int status;

        private Saida(int status) {
            this.status = status;
        }
    }

    private MigracaoRegistroTeste() {
    }

    /** Lote-ME (id) de NF-e autorizada, com o XML NFe.xml. */
    static void inserirNFe(long id) throws IOException {
        inserirEmitido(id, "nf", "nfe", CHAVE_NFE, "NFe.xml");
    }

    /** Lote-ME (id) de CT-e autorizado, com o XML CTe.xml. */
    static void inserirCTe(long id) throws IOException {
        inserirEmitido(id, "ct", "cte", CHAVE_CTE, "CTe.xml");
    }

    /** NF-e recebida (me_recebida id, sem status do arquivo) com o XML nfeProc.xml e uma entrega dela (mesmo id, sem origem). */
    static void inserirRecebidaEEntrega(long id) throws IOException {
        String xml = Amostras.ler("nfeProc.xml");
        BancoTeste.executar(em -> em.createNativeQuery("INSERT INTO me_recebida (id, chave_acesso, tipo_ambiente, modelo, cnpj_emit, num_doc_fiscal,"
                + " serie, data_emissao, tipo_documento, xml_autorizacao, numero_protocolo, data_hora_processamento, data_hora_criacao, status_documento)"
                + " VALUES (?1, ?2, 2, '55', '11222333000181', 1234, 1, now(), 'PROC_NFE', ?3, 135240000000001, now(), now(), 'AUTORIZADO')")
                .setParameter(1, id).setParameter(2, CHAVE_RECEBIDA).setParameter(3, xml).executeUpdate());
        // The delivery uses id both as its own id and as id_mensagem_recebida, so it points at the
        // received row just inserted; user 1 is inserted here and must not already exist.
        BancoTeste.executar("INSERT INTO eng_usuario (id, login, username) VALUES (1, 'joao', 'Joao')",
                "INSERT INTO recebe_historico_entrega (id, id_mensagem_recebida, dh_entrega, entregador, status, usuario_id, cod_tipo_doc)"
                        + " VALUES (" + id + ", " + id + ", now(), 'FTP', 'SUCESSO', 1, 1)");
    }

    private static void inserirEmitido(long id, String prefixo, String modelo, String chave, String arquivo) throws IOException {
        String xml = Amostras.ler(arquivo);
        BancoTeste.executar(em -> em.createNativeQuery("INSERT INTO eng_mensagem_eletronica (id_mensagem_eletronica, chave_acesso, tipo_ambiente, xml_vigente)"
                + " VALUES (?1, ?2, 2, ?3)").setParameter(1, id).setParameter(2, chave).setParameter(3, xml).executeUpdate());
        // The protocol number is 135240000000000 plus id, e.g. id 2 gives 135240000000002; id also
        // fills the lote, recibo and link columns.
        BancoTeste.executar("INSERT INTO eng_lote (id_lote, tipo_ambiente, status_lote, data_hora_recibo, data_hora_processamento, numr_recibo)"
                + " VALUES (" + id + ", 2, 'LOTE_PROCESSADO', '2024-05-10 10:21:00', '2024-05-10 10:21:00', " + id + ")",
                "INSERT INTO " + prefixo + "_lote (id_lote) VALUES (" + id + ")",
                "INSERT INTO " + prefixo + "_" + modelo + " (id_mensagem_eletronica) VALUES (" + id + ")",
                "INSERT INTO eng_lote_mensagem_eletronica (id_lote_mensagem_eletronica, status, numero_protocolo_autorizacao, codigo_retorno_processamento_sefaz)"
                        + " VALUES (" + id + ", 'AUTORIZADA', " + (135240000000000L + id) + ", 100)",
                "INSERT INTO " + prefixo + "_lote_" + modelo + " (id_lote_mensagem_eletronica, lote_id, " + modelo + "_id) VALUES (" + id + ", " + id + ", " + id + ")");
    }

    /** Executa o main e devolve o status passado a System.exit, ou null se o main retornou sem sair. */
    @SuppressWarnings("removal")
    static Integer executar(Main main) throws Exception {
        SecurityManager anterior = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so only exits are intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Saida(status);
            }
        });
        try {
            main.executar();
            return null;
        } catch (Saida e) {
            return e.status;
        } finally {
            // Restored even when main throws something other than Saida.
            System.setSecurityManager(anterior);
        }
    }
}
