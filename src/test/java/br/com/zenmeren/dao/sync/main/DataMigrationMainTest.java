/*
 * End-to-end test of DataMigrationMain. It seeds the legacy tables with emitted messages and their
 * lots, events, received documents and delivery history. It then checks the new nfe, nfce, cte and
 * mdfe tables, their documents, iterations, occurrences and shares, the sync_depara id map and the
 * cursor of each task. preparar empties the database and sets every cursor in ENTIDADES to
 * Long.MAX_VALUE. The expected end cursors equal the smallest id each task saw, and a cursor reset
 * to 0 leaves its task with nothing to read. With 0 as the first argument to main, nothing
 * migrates.
 */
package br.com.zenmeren.dao.sync.main;

import static br.com.zenmeren.dao.sync.BancoTeste.contar;
import static br.com.zenmeren.dao.sync.BancoTeste.executar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.zenmeren.dao.sync.Amostras;
import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.nfe.MEConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.Test;

public class DataMigrationMainTest {

    /**
     * Cursor key suffixes, index-aligned with the expected cursors in the main test.
     */
    private static final String[] ENTIDADES = {"EMeRecebida", "ENFeLoteNFePojo", "ECTeLoteCTe", "EMDFeLoteMDFe", "EEventoNFe",
        "EEventoCTe", "ELoteNFe", "ELoteCTe", "ELoteMDFe", "EHistoricoEntrega", "EHistoricoEntregaEvento"};

    private static final String K_NFE = "35240511222333000181550010000012341102030405";
    private static final String K_NFCE = "35240511222333000181650030000043211112233445";
    private static final String K_CTE = "35240555666777000181570010000007771223344556";
    private static final String K_MDFE = "35240566777888000181580010000000551334455664";
    private static final String K_RECEBIDA = "35240511222333000181550010000012351102030410";
    /**
     * Each row holds the access key, sample file, signed-document root, legacy table prefix and
     * legacy table suffix. The NFC-e is kept with an NFe root in the nf tables.
     */
    private static final String[][] EMITIDOS = {{K_NFE, "nfeProc.xml", "NFe", "nf", "nfe"}, {K_NFCE, "nfceProc.xml", "NFe", "nf", "nfe"},
        {K_CTE, "cteProc.xml", "CTe", "ct", "cte"}, {K_MDFE, "mdfeProc.xml", "MDFe", "md", "mdfe"}};

    @Before
    public void preparar() {
        BancoTeste.limpar();
        for (String entidade : ENTIDADES) {
            // Long.MAX_VALUE puts each task's starting cursor above every seeded id.
            MEConfig.getInstance().setProperty("ULTIMA_MIGRACAO_" + entidade, Long.MAX_VALUE);
        }
    }

    @Test
    public void migraOsRegistrosDeCadaTarefaGuardaOsCursoresERegistraOQueFalha() {
        criarRegistrosAntigos();
        // recebida sem chave valida: falha na conversao, as outras seguem
        executar("insert into me_recebida (id, chave_acesso, tipo_ambiente, modelo, data_hora_criacao) values (40, 'INVALIDA', 2, '55', now())");

        List<String> inconsistencias = new CopyOnWriteArrayList<>();
        AppenderSkeleton coletor = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent evento) {
                inconsistencias.add(evento.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // Collects rendered messages from the INCONSISTENCIA_MIGRACAO logger in a thread-safe
        // list. The finally block removes the appender so later tests do not feed it.
        Logger.getLogger("INCONSISTENCIA_MIGRACAO").addAppender(coletor);
        try {
            DataMigrationMain.main(new String[] {"10", "0", "false"});
        } finally {
            Logger.getLogger("INCONSISTENCIA_MIGRACAO").removeAppender(coletor);
        }

        // For emitted NF-e 1, the lot id L1, the receipt 351000000000001 and the protocol
        // 135240000000001 come from criarEmitido, and the origin identification comes from
        // id_origem ERP-1.
        assertEquals(1, contar("select count(*) from documento_nfe d join nfe n on n.id = d.dfe_id where n.chave_acesso = '" + K_NFE
                + "' and n.id_lote = 'L1' and n.numero_recibo = '351000000000001' and n.origem_tipo = " + TIPO_ORIGEM.OOBJ_MOTOR.getCodigo()
                + " and n.origem_identificacao = 'ERP-1' and n.numero_protocolo = '135240000000001' and n.tipo_migracao = 'MIGRADO'"
                + " and d.tipo_documento = " + TIPO_DOCUMENTO.PROC_NFE.getCodigo()));
        // The NFC-e, seeded in nf_nfe with cod_modelo 65, lands in the nfce table.
        assertEquals(1, contar("select count(*) from documento_nfce d join nfce n on n.id = d.dfe_id where n.chave_acesso = '" + K_NFCE
                + "' and n.id_lote = 'L2' and n.statusdfe = " + STATUS_DFE.AUTORIZADA.getCodigo()));
        assertEquals(1, contar("select count(*) from documento_cte d join cte c on c.id = d.dfe_id where c.chave_acesso = '" + K_CTE + "' and c.id_lote = 'L3'"));
        assertEquals(1, contar("select count(*) from documento_mdfe d join mdfe m on m.id = d.dfe_id where m.chave_acesso = '" + K_MDFE + "' and m.id_lote = 'L4'"));
        // Event 32 sits in eventos_nfe but belongs to ME 4, the MDF-e, so it is expected under
        // evento_mdfe.
        for (String[] evento : new String[][] {{"nfe", K_NFE, "110111"}, {"cte", K_CTE, "110111"}, {"mdfe", K_MDFE, "110112"}}) {
            assertEquals(1, contar("select count(*) from documento_evento_" + evento[0] + " d join evento_" + evento[0] + " e on e.id = d.eventodfe_id"
                    + " where e.chave_acesso = '" + evento[1] + "' and e.tipo_evento = " + evento[2] + " and e.cstat = 135"));
        }
        for (String[] lote : new String[][] {{"nfe", K_NFE, "1"}, {"nfce", K_NFCE, "2"}, {"cte", K_CTE, "3"}, {"mdfe", K_MDFE, "4"}}) {
            // One iteration is expected per lot. Return code 100 is the lote-ME value, not the
            // lot's 104.
            assertEquals(1, contar("select count(*) from " + lote[0] + "_iteracao i join " + lote[0] + " d on d.id = i." + lote[0] + "_id"
                    + " where d.chave_acesso = '" + lote[1] + "' and i.numero_recibo = '35100000000000" + lote[2] + "' and i.codigo_retorno = 100"));
        }
        // Received document 41 is migrated into the same nfe table, with the receive origin.
        assertEquals(1, contar("select count(*) from documento_nfe d join nfe n on n.id = d.dfe_id where n.chave_acesso = '" + K_RECEBIDA
                + "' and n.origem_tipo = " + TIPO_ORIGEM.OOBJ_RECEBE.getCodigo()));
        // The occurrence timestamps match the recebida's data_hora_processamento and event 32's
        // dh_reg_evento.
        assertEquals(1, contar("select count(*) from nfe_ocorrencia where chave_acesso = '" + K_RECEBIDA + "' and data_hora = '2024-05-10 10:21:00'"));
        assertEquals(1, contar("select count(*) from mdfe_ocorrencia where chave_acesso = '" + K_MDFE + "' and data_hora = '2024-05-12 18:00:05'"));
        assertEquals(1, contar("select count(*) from compartilhamento_nfe c join nfe n on n.id = c.dfe_id where n.chave_acesso = '" + K_RECEBIDA
                + "' and c.entregador = 'EMAIL'"));
        assertEquals(1, contar("select count(*) from compartilhamento_evento_nfe where chave_acesso = '" + K_RECEBIDA + "' and tipo_evento = 210210"));
        // Each row holds the legacy entity suffix, the legacy id and the new entity suffix.
        // lote-ME 11 maps to both a DocumentoNFe row and an NFe row, and eventos_nfe id 32 maps to
        // DocumentoEventoMDFe.
        String[][] dePara = {{"ENFeLoteNFePojo", "11", "DocumentoNFe"}, {"ENFeLoteNFePojo", "11", "NFe"}, {"ENFeLoteNFePojo", "12", "NFCe"},
            {"ECTeLoteCTe", "13", "DocumentoCTe"}, {"EMDFeLoteMDFe", "14", "MDFe"}, {"EEventoNFe", "31", "EventoNFe"},
            {"EEventoNFe", "32", "DocumentoEventoMDFe"}, {"EEventoCTe", "33", "EventoCTe"}, {"EMeRecebida", "41", "DocumentoNFe"},
            {"EHistoricoEntrega", "51", "CompartilhamentoNFe"}, {"EHistoricoEntregaEvento", "61", "CompartilhamentoEventoNFe"}};
        for (String[] linha : dePara) {
            assertEquals(String.join(" ", linha), 1, contar("select count(*) from sync_depara where tipo_original like '%." + linha[0]
                    + "' and id_original = " + linha[1] + " and tipo_entidade like '%." + linha[2] + "'"));
        }
        // Recebida 40 failed conversion, so it has no mapping, only the logged inconsistency.
        assertEquals(0, contar("select count(*) from sync_depara where id_original = 40"));
        assertTrue(inconsistencias.toString(), inconsistencias.contains("Ocorreu um erro no processamento da EMeRecebida emitido com id = '40'"));

        // Each task's cursor ends at the lowest id it read. EMeRecebida read 41 and the failed 40,
        // so a failed row still moves the cursor, here to 40.
        long[] cursores = {40, 11, 13, 14, 31, 33, 21, 23, 24, 51, 61};
        for (int i = 0; i < ENTIDADES.length; i++) {
            assertEquals(ENTIDADES[i], cursores[i], MEConfig.getInstance().getLong("ULTIMA_MIGRACAO_" + ENTIDADES[i], 0));
        }

        // Sum of the rows that a repeated migration would add. It must not change.
        long novas = contar("select (select count(*) from sync_depara) + (select count(*) from nfe_iteracao) + (select count(*) from compartilhamento_nfe)");
        DataMigrationMain.main(new String[] {"10", "0", "false"});
        assertEquals("a segunda execucao nao migra de novo", novas,
                contar("select (select count(*) from sync_depara) + (select count(*) from nfe_iteracao) + (select count(*) from compartilhamento_nfe)"));
    }

    @Test
    public void pacoteZeroNaoMigra() {
        // A recebida with a valid key, which would migrate with a non-zero package.
        executar("insert into me_recebida (id, chave_acesso, tipo_ambiente, modelo, data_hora_criacao, xml_autorizacao, tipo_documento)"
                + " values (41, '" + K_RECEBIDA + "', 2, '55', now(), " + xml("NFe.xml", null) + ", 'NFE')");

        DataMigrationMain.main(new String[] {"0", "0", "false"});

        assertEquals(0, contar("select count(*) from nfe"));
        // With package size 0 nothing was read, so the cursor keeps its starting value.
        assertEquals(Long.MAX_VALUE, MEConfig.getInstance().getLong("ULTIMA_MIGRACAO_EMeRecebida", 0));
    }

    @Test
    public void loteDeMDFeMigradoAntesDoDocumentoLevaOConteudoCustomizadoDaME() {
        criarEmitido(4);
        // There is no WHERE clause, but criarEmitido(4) seeds the only ME row.
        executar("update eng_mensagem_eletronica set xml_conteudo_customizado = '<danfe/>', tipo_conteudo_customizado = 'DAMDFE'");
        // Cursor 0 leaves the lote-ME task without rows, so only the lot task ELoteMDFe, still at
        // Long.MAX_VALUE, migrates this MDF-e.
        MEConfig.getInstance().setProperty("ULTIMA_MIGRACAO_EMDFeLoteMDFe", 0);

        DataMigrationMain.main(new String[] {"10", "0", "false"});

        // No documento_mdfe row is expected. The custom XML and its type come from the ME row and
        // are reached through the lot's mdfe and its iteration.
        assertEquals(0, contar("select count(*) from documento_mdfe"));
        assertEquals(1, contar("select count(*) from conteudo_customizado_mdfe c join mdfe m on m.id = c.dfe_id join mdfe_iteracao i on i.mdfe_id = m.id"
                + " where c.chave_acesso = '" + K_MDFE + "' and c.xml_customizado = '<danfe/>' and c.tipo_xml_customizado = 'DAMDFE'"));
    }

    private void criarRegistrosAntigos() {
        // User 1 is referenced by both delivery history rows.
        executar("insert into eng_usuario (id, login, username) values (1, 'joao', 'Joao Silva')");
        for (int i = 1; i <= EMITIDOS.length; i++) {
            criarEmitido(i);
        }
        // Column list shared by the three event inserts.
        String colunasEvento = " (id, id_mensagem_eletronica, chave_acesso, tipo_ambiente, tipo_evento, num_seq_evento, cstat, motivo, dh_evento,"
                + " dh_reg_evento, numero_protocolo, xml_evento, data_hora_criacao, origem_arquivo, cnpj_autor, cod_orgao, versao_evento) values ";
        // Seeds event 31 (NF-e, ME 1), event 32 (MDF-e, ME 4, stored in eventos_nfe) and event 33
        // (CT-e, ME 3). It then seeds recebida 41 and the delivery history rows 51 and 61 that
        // point at it.
        executar("insert into eventos_nfe" + colunasEvento + "(31, 1, '" + K_NFE + "', 2, 110111, 1, 135, 'Evento registrado', '2024-05-10 11:00:00',"
                + " '2024-05-10 11:00:05', 135240000000010, " + xml("procEventoNFe.xml", null) + ", now(), 'EMISSAO_MOTOR', '11222333000181', 35, '1.00')",
                "insert into eventos_nfe" + colunasEvento + "(32, 4, '" + K_MDFE + "', 2, 110112, 1, 135, 'Evento registrado', '2024-05-12 18:00:00',"
                + " '2024-05-12 18:00:05', 935240000000010, " + xml("procEventoMDFe.xml", null) + ", now(), 'EMISSAO_MOTOR', '66777888000181', 35, '3.00')",
                "insert into eventos_cte" + colunasEvento + "(33, 3, '" + K_CTE + "', 2, 110111, 1, 135, 'Evento registrado', '2024-05-11 11:00:00',"
                + " '2024-05-11 11:00:05', 135240000000020, " + xml("procEventoCTe.xml", null) + ", now(), 'EMISSAO_MOTOR', '55666777000181', 35, '3.00')",
                "insert into me_recebida (id, chave_acesso, tipo_ambiente, modelo, cnpj_emit, num_doc_fiscal, serie, data_emissao, tipo_documento,"
                + " xml_autorizacao, numero_protocolo, data_hora_processamento, status_documento, data_hora_criacao, status_entrada,"
                + " origem_arquivo_autorizacao, status_arquivo_autorizacao) values (41, '" + K_RECEBIDA + "', 2, '55', '11222333000181', 1235, 1,"
                + " '2024-05-10 10:20:30', 'NFE', " + xml("NFe.xml", null) + ", 135240000000002, '2024-05-10 10:21:00', 'AUTORIZADO', now(),"
                + " 'NAO_REGISTRADA', 'EMAIL', 1)",
                "insert into recebe_historico_entrega (id, id_mensagem_recebida, dh_entrega, entregador, usuario_id, cod_tipo_doc, status, origem)"
                + " values (51, 41, now(), 'EMAIL', 1, 1, 'SUCESSO', 'RECEBE')",
                "insert into recebe_historico_entrega_evento (id, id_mensagem_recebida, cod_tipo_evt, dh_entrega, entregador, usuario_id, cod_tipo_doc,"
                + " status, origem) values (61, 41, 210210, now(), 'EMAIL', 1, 1, 'SUCESSO', 'RECEBE')");
    }

    /** ME emitida i (1 NF-e, 2 NFC-e, 3 CT-e, 4 MDF-e) autorizada no lote 20 + i pelo lote-ME 10 + i. */
    private static void criarEmitido(int i) {
        // All ids derive from i: ME i, lot 20 + i and lote-ME 10 + i. For i = 3 the tables are
        // ct_cte, ct_lote and ct_lote_cte.
        String[] me = EMITIDOS[i - 1];
        // Only the nf tables take cod_modelo: '55' for i = 1 (NF-e) and '65' for i = 2 (NFC-e).
        // For the CT-e and MDF-e the column is left out.
        String modelo = "nf".equals(me[3]) ? (i == 1 ? "'55'" : "'65'") : null;
        // cnpj_emit is characters 6 to 19 of the key, for example 11222333000181 for K_NFE. The
        // receipt and the protocol are built by appending i as text, so i = 1 gives
        // 351000000000001 and 135240000000001.
        executar("insert into eng_mensagem_eletronica (id_mensagem_eletronica, chave_acesso, tipo_ambiente, cnpj_emit, numero_doc_fiscal, serie,"
                + " data_emissao, versao, id_origem, nome_arquivo_entrada, tamanho, xml_vigente) values (" + i + ", '" + me[0] + "', 2, '"
                + me[0].substring(6, 20) + "', 1, 1, '2024-05-10 10:20:30', '4.00', 'ERP-" + i + "', 'arq" + i + ".xml', 100, " + xml(me[1], me[2]) + ")",
                "insert into eng_lote (id_lote, tipo_ambiente, codigo_retorno, motivo_retorno, data_criacao, data_hora_envio, data_hora_recibo,"
                + " data_hora_processamento, data_ultima_interacao, id_lote_erp, numr_recibo, sincrono, status_lote, versao) values (" + (20 + i)
                + ", 2, 104, 'Lote processado', '2024-05-10 10:20:40', '2024-05-10 10:20:50', '2024-05-10 10:20:55', '2024-05-10 10:21:00',"
                + " '2024-05-10 10:21:00', 'L" + i + "', 35100000000000" + i + ", false, 'LOTE_PROCESSADO', '4.00')",
                "insert into eng_lote_mensagem_eletronica (id_lote_mensagem_eletronica, codigo_retorno_processamento_sefaz, motivo_retorno_sefaz,"
                + " numero_protocolo_autorizacao, status) values (" + (10 + i) + ", 100, 'Autorizado o uso', 13524000000000" + i + ", 'AUTORIZADA')",
                "insert into " + me[3] + "_" + me[4] + " (id_mensagem_eletronica" + (modelo != null ? ", cod_modelo" : "") + ") values (" + i
                + (modelo != null ? ", " + modelo : "") + ")",
                "insert into " + me[3] + "_lote (id_lote) values (" + (20 + i) + ")",
                "insert into " + me[3] + "_lote_" + me[4] + " (id_lote_mensagem_eletronica, lote_id, " + me[4] + "_id) values (" + (10 + i) + ", "
                + (20 + i) + ", " + i + ")",
                "update " + me[3] + "_" + me[4] + " set id_lote_me_vigente = " + (10 + i) + " where id_mensagem_eletronica = " + i);
    }

    /** O XML de exemplo como literal SQL; com raiz, so o documento assinado de dentro do proc (como a ME antiga o guarda). */
    private static String xml(String arquivo, String raiz) {
        // The content is placed between single quotes without escaping, so a sample file must not
        // contain a single quote.
        return "\'" + (raiz == null ? Amostras.ler(arquivo) : Amostras.documentoDoProc(Amostras.ler(arquivo), raiz)) + "\'";
    }
}
