/*
 * End-to-end tests of the DataSyncMain consumers against the real broker. Each test seeds legacy
 * tables with native SQL and builds a message body by running a synchronizer's transform() on the
 * loaded old entity. It sends that body with the serializerType, action, originalType and
 * sync_timestamp properties, then polls the new tables until the expected counts appear. The
 * database is cleared and DataSyncMain started before every test, so what tests share is the
 * database and the queue. Sends are grouped in waves because later consumers look up rows written
 * by earlier ones.
 */
package br.com.zenmeren.dao.sync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dao.sync.AbstractSincronizadorDFe;
import br.com.zenmeren.dao.sync.Amostras;
import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.dao.sync.FilaTeste;
import br.com.zenmeren.dao.sync.SincronizadorAverbacao;
import br.com.zenmeren.dao.sync.SincronizadorCFE;
import br.com.zenmeren.dao.sync.SincronizadorECTeLoteCTe;
import br.com.zenmeren.dao.sync.SincronizadorEHistoricoEntrega;
import br.com.zenmeren.dao.sync.SincronizadorEHistoricoEntregaEvento;
import br.com.zenmeren.dao.sync.SincronizadorELoteCTeIteracaoSefazCTe;
import br.com.zenmeren.dao.sync.SincronizadorELoteMDFeIteracaoSefazMDFe;
import br.com.zenmeren.dao.sync.SincronizadorELotePojoIteracaoSefazDFe;
import br.com.zenmeren.dao.sync.SincronizadorEMDFeLoteMDFe;
import br.com.zenmeren.dao.sync.SincronizadorENFeLoteNFePojo;
import br.com.zenmeren.dao.sync.SincronizadorEmailLog;
import br.com.zenmeren.dao.sync.SincronizadorEventoCTe;
import br.com.zenmeren.dao.sync.SincronizadorEventoEmailLog;
import br.com.zenmeren.dao.sync.SincronizadorEventoNFe;
import br.com.zenmeren.dao.sync.SincronizadorEventoNoovIntegracao;
import br.com.zenmeren.dao.sync.SincronizadorMeRecebida;
import br.com.zenmeren.dao.sync.SincronizadorNoovIntegracao;
import br.com.zenmeren.dfe.noov.ENoovIntegracao;
import br.com.zenmeren.mail.entidade.ELogCompartilhamento;
import br.com.zenmeren.me.entidade.EAverbacao;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.me.entidade.EHistoricoEntregaEvento;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.me.entidade.ELoteNFe;
import br.com.zenmeren.me.entidade.EMDFeLoteMDFe;
import br.com.zenmeren.me.entidade.ENFeLoteNFePojo;
import br.com.zenmeren.me.entidade.evento.EEventoCTe;
import br.com.zenmeren.me.entidade.evento.EEventoNFe;
import br.com.zenmeren.model.entidades.cfe.DocumentoCFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import java.util.Date;

import javax.jms.MessageConsumer;
import javax.jms.TextMessage;
import javax.persistence.Query;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** Consumidores de DataSyncMain no broker de verdade: mensagens feitas por transform() a partir de linhas antigas. */
public class DataSyncMainTest {

    /**
     * Access keys written as chave_acesso in the seeded rows and matched again in the final
     * queries; NFE and RECEBIDA also tie the mail-log and noov rows to their documents.
     */
    private static final String NFE = "35240511222333000181550010000012351102030410";
    private static final String NFCE = "35240511222333000181650030000043211112233445";
    private static final String CTE = "41240555666777000181570010000007781223344569";
    private static final String MDFE = "35240566777888000181580010000000551334455664";
    private static final String RECEBIDA = "35240511222333000181550010000012341102030405";
    private static final String CTE_EVENTO = "35240555666777000181570010000007771223344556";

    @Before
    public void iniciar() throws Exception {
        // Clearing before start means each test sees only the rows it inserts itself; start() runs
        // on the same singleton before every test.
        BancoTeste.limpar();
        DataSyncMain.getInstance().start();
    }

    @AfterClass
    public static void parar() throws Exception {
        // Runs once after all tests: stops the consumers, then empties what is left on the queue
        // through a FilaTeste that try-with-resources closes.
        FilaTeste.pararConsumidores();
        try (FilaTeste fila = new FilaTeste()) {
            fila.esvaziar();
        }
    }

    @Test
    public void consumidoresAplicamAsMensagensDeCadaSincronizador() throws Exception {
        // Seeds lote-ME ids 1 to 4 as emitted NF-e, NFC-e, CT-e and MDF-e; the NFC-e and MDF-e
        // rows hold the document that Amostras.documentoDoProc builds from the proc sample, not
        // the whole proc.
        emitido(1, NFE, Amostras.ler("NFe.xml"), "nf", "nfe", "AUTORIZADA");
        emitido(2, NFCE, Amostras.documentoDoProc(Amostras.ler("nfceProc.xml"), "NFe"), "nf", "nfe", "AUTORIZADA");
        emitido(3, CTE, Amostras.ler("CTe.xml"), "ct", "cte", "AUTORIZADA");
        emitido(4, MDFE, Amostras.documentoDoProc(Amostras.ler("mdfeProc.xml"), "MDFe"), "md", "mdfe", "AUTORIZADA");
        // User 1 is the usuario_id of both delivery rows below, and its username is what the
        // compartilhamento assertion for RECEBIDA checks as 'Joao'.
        sql("insert into eng_usuario (id, login, username) values (1, 'joao', 'Joao')");
        // The received NF-e gets id 5, the value the delivery rows use in id_mensagem_recebida.
        sql("insert into me_recebida (id, chave_acesso, tipo_ambiente, modelo, cnpj_emit, num_doc_fiscal, serie, data_emissao, tipo_documento,"
                + " xml_autorizacao, numero_protocolo, data_hora_processamento, data_hora_criacao, status_documento, status_arquivo_autorizacao)"
                + " values (5, ?1, 2, '55', '11222333000181', 1234, 1, now(), 'PROC_NFE', ?2, 135240000000001, now(), now(), 'AUTORIZADO', 1)",
                RECEBIDA, Amostras.ler("nfeProc.xml"));
        // One column list for both event tables, so both get event type 110111 and only the id,
        // key and XML differ.
        String evento = " (id, chave_acesso, tipo_ambiente, tipo_evento, num_seq_evento, cstat, motivo, dh_evento, dh_reg_evento, numero_protocolo, xml_evento)"
                + " values (?1, ?2, 2, 110111, 1, 135, 'Evento registrado', now(), now(), 135240000000010, ?3)";
        sql("insert into eventos_nfe" + evento, 6, RECEBIDA, Amostras.ler("procEventoNFe.xml"));
        sql("insert into eventos_cte" + evento, 7, CTE_EVENTO, Amostras.ler("procEventoCTe.xml"));
        // The same insert serves deliveries of documents and of events; both point at received
        // document 5 and user 1, and only the event table then gets cod_tipo_evt through the
        // update.
        String entrega = " (id, id_mensagem_recebida, dh_entrega, entregador, status, origem, usuario_id, cod_tipo_doc) values (?1, 5, now(), 'FTP', 'SUCESSO', 'RECEBE', 1, 1)";
        sql("insert into recebe_historico_entrega" + entrega, 8);
        sql("insert into recebe_historico_entrega_evento" + entrega, 9);
        sql("update recebe_historico_entrega_evento set cod_tipo_evt = 110111");
        // Mail log 10 is on the emitted NFE and 11 on the received key; they are later sent
        // through the document and the event mail-log synchronizers respectively.
        sql("insert into mail_log_compartilhamento (id, chave_acesso, data, forma_entrega, origem_envio, automatico, status)"
                + " values (10, ?1, now(), 'EMAIL', 'OOBJ_MOTOR', true, 'ENVIO_OK'), (11, ?2, now(), 'EMAIL', 'OOBJ_MOTOR', true, 'ENVIO_OK')", NFE, RECEBIDA);
        // The same split for noov: 12 on NFE goes to the document synchronizer, 13 on RECEBIDA to
        // the event one.
        sql("insert into noov_integracao (id, chave_acesso, dh_envio, noov_status) values (12, ?1, now(), 'SUCESSO'), (13, ?2, now(), 'SUCESSO')", NFE, RECEBIDA);
        // Averbacao 14 points at mensagem eletronica 3, the emitted CT-e.
        sql("insert into ct_averbacao (id, id_mensagem_eletronica, data, status, descricao) values (14, 3, now(), 'SUCESSO', 'Averbado')");
        // One timestamp for every message in this test; the NF-e ocorrencia date is later compared
        // with it.
        long instante = System.currentTimeMillis();

        // documentos primeiro, depois o que os procura (eventos, iteracoes) e por fim os compartilhamentos
        enviar(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 1L, instante);
        enviar(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 2L, instante);
        enviar(new SincronizadorECTeLoteCTe(), ECTeLoteCTe.class, 3L, instante);
        enviar(new SincronizadorEMDFeLoteMDFe(), EMDFeLoteMDFe.class, 4L, instante);
        enviar(new SincronizadorMeRecebida(), EMeRecebida.class, 5L, instante);
        // The CF-e body comes from transform() on a new DocumentoCFe, because the id argument is
        // not a Long; the message id is kept to watch the dead-letter queue at the end.
        String cfe = enviar(new SincronizadorCFE(), DocumentoCFe.class, new DocumentoCFe(), instante);
        // Five rows: NFE and RECEBIDA both land in documento_nfe, plus one each for NFC-e, CT-e
        // and MDF-e.
        aguardar("select (select count(*) from documento_nfe) + (select count(*) from documento_nfce) + (select count(*) from documento_cte)"
                + " + (select count(*) from documento_mdfe)", 5);
        // Second wave, after the documents exist: events, then SEFAZ iterations, which reuse lote
        // ids 1, 3 and 4 from the emitted documents.
        enviar(new SincronizadorEventoNFe(), EEventoNFe.class, 6L, instante);
        enviar(new SincronizadorEventoCTe(), EEventoCTe.class, 7L, instante);
        enviar(new SincronizadorELotePojoIteracaoSefazDFe(), ELoteNFe.class, 1L, instante);
        enviar(new SincronizadorELoteCTeIteracaoSefazCTe(), ELoteCTe.class, 3L, instante);
        enviar(new SincronizadorELoteMDFeIteracaoSefazMDFe(), ELoteMDFe.class, 4L, instante);
        // Two events plus three iterations give the 5 awaited.
        aguardar("select (select count(*) from documento_evento_nfe) + (select count(*) from documento_evento_cte) + (select count(*) from nfe_iteracao)"
                + " + (select count(*) from cte_iteracao) + (select count(*) from mdfe_iteracao)", 5);
        // Third wave: deliveries, mail logs, noov and averbacao, which attach compartilhamento
        // rows to the documents and events created above.
        enviar(new SincronizadorEHistoricoEntrega(), EHistoricoEntrega.class, 8L, instante);
        enviar(new SincronizadorEHistoricoEntregaEvento(), EHistoricoEntregaEvento.class, 9L, instante);
        enviar(new SincronizadorEmailLog(), ELogCompartilhamento.class, 10L, instante);
        enviar(new SincronizadorEventoEmailLog(), ELogCompartilhamento.class, 11L, instante);
        enviar(new SincronizadorNoovIntegracao(), ENoovIntegracao.class, 12L, instante);
        enviar(new SincronizadorEventoNoovIntegracao(), ENoovIntegracao.class, 13L, instante);
        enviar(new SincronizadorAverbacao(), EAverbacao.class, 14L, instante);
        // Seven matches the compartilhamento entries asserted below: three on nfe, one on cte and
        // three on evento_nfe.
        aguardar("select (select count(*) from compartilhamento_nfe) + (select count(*) from compartilhamento_evento_nfe)"
                + " + (select count(*) from compartilhamento_cte)", 7);

        // numero vem do XML do documento; status 1 = AUTORIZADA, 3 = CANCELADA (pelo evento 110111)
        String[] esperados = {
            "nfe d join documento_nfe x on x.dfe_id = d.id join nfe_iteracao i on i.nfe_id = d.id where d.chave_acesso = '" + NFE + "' and d.numero = 1235 and d.statusdfe = 1 and d.tipo_migracao = 'SINCRONIZADO'",
            "nfce d join documento_nfce x on x.dfe_id = d.id where d.chave_acesso = '" + NFCE + "' and d.numero = 4321 and d.statusdfe = 1",
            "cte d join documento_cte x on x.dfe_id = d.id join cte_iteracao i on i.cte_id = d.id where d.chave_acesso = '" + CTE + "' and d.numero = 778 and d.statusdfe = 1",
            "mdfe d join documento_mdfe x on x.dfe_id = d.id join mdfe_iteracao i on i.mdfe_id = d.id where d.chave_acesso = '" + MDFE + "' and d.numero = 55 and d.statusdfe = 1",
            "nfe d join documento_nfe x on x.dfe_id = d.id where d.chave_acesso = '" + RECEBIDA + "' and d.statusdfe = 3 and d.cstat = 101",
            "evento_nfe e join documento_evento_nfe x on x.eventodfe_id = e.id where e.chave_acesso = '" + RECEBIDA + "' and e.protocolo_registro = '135240000000010'",
            "evento_cte e join documento_evento_cte x on x.eventodfe_id = e.id where e.chave_acesso = '" + CTE_EVENTO + "'",
            "compartilhamento_nfe c join nfe d on d.id = c.dfe_id where d.chave_acesso = '" + RECEBIDA + "' and c.entregador = 'FTP' and c.usuario = 'Joao'",
            "compartilhamento_nfe c join nfe d on d.id = c.dfe_id where d.chave_acesso = '" + NFE + "' and c.tipo = 1",
            "compartilhamento_nfe c join nfe d on d.id = c.dfe_id where d.chave_acesso = '" + NFE + "' and c.tipo = 6",
            "compartilhamento_cte c join cte d on d.id = c.dfe_id where d.chave_acesso = '" + CTE + "' and c.tipo = 7",
            "compartilhamento_evento_nfe c join evento_nfe e on e.id = c.eventodfe_id where c.tipo = 2",
            "compartilhamento_evento_nfe c join evento_nfe e on e.id = c.eventodfe_id where c.tipo = 1",
            "compartilhamento_evento_nfe c join evento_nfe e on e.id = c.eventodfe_id where c.tipo = 6",
        };
        // Each entry is the tail of a count query and must match exactly one row; the entry text
        // doubles as the failure message.
        for (String esperado : esperados) {
            assertEquals(esperado, 1L, BancoTeste.contar("select count(*) from " + esperado));
        }
        // The stored ocorrencia date equals the sync_timestamp that was sent, not the time the
        // message was consumed.
        assertEquals(instante, dataOcorrencia("nfe_ocorrencia", NFE));
        assertEquals("o de-para do e-mail guarda o id antigo", 1L, BancoTeste.contar("select count(*) from sync_depara where id_original = 10"
                + " and tipo_original = '" + ELogCompartilhamento.class.getName() + "'"));
        // The selector on JMSMessageID makes the dead-letter consumer see only the CF-e message.
        try (FilaTeste fila = new FilaTeste();
                MessageConsumer dlq = fila.getSessao().createConsumer(fila.getSessao().createQueue("ActiveMQ.DLQ"), "JMSMessageID = '" + cfe + "'")) {
            // Waits until about 9 s after instante, but at least 500 ms; for example, 7.2 s after
            // instante it waits 1.8 s. Null means the CF-e message never reached the dead-letter
            // queue.
            assertNull("CF-e aceito (nao escreve nada)", dlq.receive(Math.max(500L, instante + 9000L - System.currentTimeMillis())));
        }
    }

    @Test
    public void mensagemPosteriorDoMesmoDocumentoAtualizaEmVezDeDuplicar() throws Exception {
        // The NF-e starts as NAO_PROCESSADA with no protocol and no return code; every later
        // message uses the same lote id 1 and must update that single nfe row.
        emitido(1, NFE, Amostras.ler("NFe.xml"), "nf", "nfe", "NAO_PROCESSADA");
        sql("update eng_lote_mensagem_eletronica set numero_protocolo_autorizacao = null, codigo_retorno_processamento_sefaz = null");
        enviar(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 1L, 1000L);
        // Each applied message adds two sync_depara rows here, so counts of 2, 4 and 6 mark the
        // first, second and third message as consumed.
        aguardar("select count(*) from sync_depara", 2);
        sql("update eng_lote_mensagem_eletronica set status = 'AUTORIZADA', numero_protocolo_autorizacao = 135240000000001, codigo_retorno_processamento_sefaz = 100");
        long autorizacao = System.currentTimeMillis();
        // The authorization instant is sent as sync_timestamp and is later expected as the
        // ocorrencia date.
        enviar(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 1L, autorizacao);
        aguardar("select count(*) from sync_depara", 4);
        sql("update eng_lote_mensagem_eletronica set status = 'REJEITADA', codigo_retorno_processamento_sefaz = 539");
        // A rejection one second later; the assertions below expect the row to keep status 1 and
        // cstat 100.
        enviar(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 1L, autorizacao + 1000L);
        aguardar("select count(*) from sync_depara", 6);

        assertEquals(1L, BancoTeste.contar("select count(*) from nfe where statusdfe = 1 and cstat = 100"));
        assertEquals(1L, BancoTeste.contar("select count(*) from documento_nfe"));
        assertEquals("uma ocorrencia: AUTORIZADA depois de NAO_PROCESSADA; REJEITADA depois de AUTORIZADA e ignorada",
                1L, BancoTeste.contar("select count(*) from nfe_ocorrencia"));
        assertEquals(autorizacao, dataOcorrencia("nfe_ocorrencia", NFE));
    }

    @Test
    public void corpoForaDoFormatoModeloJsonERecusadoEOsConsumidoresSeguem() throws Exception {
        emitido(1, NFE, Amostras.ler("NFe.xml"), "nf", "nfe", "AUTORIZADA");
        emitido(2, NFCE, Amostras.documentoDoProc(Amostras.ler("nfceProc.xml"), "NFe"), "nf", "nfe", "AUTORIZADA");
        // Keeps only what follows the first "=>" of a valid body, so the message carries correct
        // properties but a body outside the expected format.
        String corpo = corpo(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 1L);
        String recusada = enviar(SincronizadorENFeLoteNFePojo.class, ENFeLoteNFePojo.class, corpo.substring(corpo.indexOf("=>") + 2), 1000L);
        // A valid NFC-e sent after the refused message shows that the consumers keep working.
        enviar(new SincronizadorENFeLoteNFePojo(), ENFeLoteNFePojo.class, 2L, 1000L);

        aguardar("select count(*) from nfce", 1);
        try (FilaTeste fila = new FilaTeste();
                MessageConsumer dlq = fila.getSessao().createConsumer(fila.getSessao().createQueue("ActiveMQ.DLQ"), "JMSMessageID = '" + recusada + "'")) {
            // Allows 30 s for the broker to give up on redelivery and move the refused message to
            // the dead-letter queue.
            assertNotNull("recusada em todas as entregas, vai para a DLQ", dlq.receive(30000L));
        }
        // Nothing reached nfe: id 1 was refused and id 2 is an NFC-e, stored in nfce.
        assertEquals(0L, BancoTeste.contar("select count(*) from nfe"));
    }

    @Test
    public void loteSemMensagemEletronicaNaoViraMensagem() {
        // A ct_lote with no lote-ME link; transform() on it must yield an empty body, so no
        // message is built.
        sql("insert into eng_lote (id_lote, data_criacao, status_lote, tipo_ambiente) values (20, now(), 'LOTE_PROCESSADO', 2)");
        sql("insert into ct_lote (id_lote) values (20)");

        assertEquals("", corpo(new SincronizadorELoteCTeIteracaoSefazCTe(), ELoteCTe.class, 20L));
    }

    /**
     * Binds parameter i+1 only when the SQL contains ?i+1, so extra arguments are ignored; in the
     * delivery insert only ?1 exists, and 8 or 9 binds to it.
     */
    private static void sql(String sql, Object... parametros) {
        BancoTeste.executar(em -> {
            Query query = em.createNativeQuery(sql);
            for (int i = 0; i < parametros.length; i++) {
                if (sql.contains("?" + (i + 1))) {
                    query.setParameter(i + 1, parametros[i]);
                }
            }
            query.executeUpdate();
        });
    }

    /** Documento emitido antigo: lote (eng_lote + pref_lote), ME (eng_mensagem_eletronica + tabela do modelo) e o vinculo lote-ME vigente. */
    private static void emitido(long id, String chave, String xml, String pref, String modelo, String status) {
        // NF-e uses table nf_nfe; other models join prefix and model, e.g. ct and cte give ct_cte,
        // md and mdfe give md_mdfe.
        String tabelaMe = pref.equals("nf") ? "nf_nfe" : pref + "_" + modelo;
        // The one id serves as lote, ME, lote-ME and link id, and id_lote_erp becomes 'L' followed
        // by the id.
        sql("insert into eng_lote (id_lote, id_lote_erp, data_criacao, data_hora_recibo, data_hora_processamento, data_ultima_interacao, status_lote,"
                + " tipo_ambiente, sincrono, numr_recibo, versao) values (?1, 'L' || ?1, now(), now(), now(), now(), 'LOTE_PROCESSADO', 2, true, 123, '4.00')", id);
        sql("insert into " + pref + "_lote (id_lote) values (?1)", id);
        sql("insert into eng_mensagem_eletronica (id_mensagem_eletronica, chave_acesso, tipo_ambiente, cnpj_emit, data_emissao, xml_vigente)"
                + " values (?1, ?2, 2, substr(?2, 7, 14), now(), ?3)", id, chave, xml);
        sql("insert into eng_lote_mensagem_eletronica (id_lote_mensagem_eletronica, status, numero_protocolo_autorizacao, codigo_retorno_processamento_sefaz)"
                + " values (?1, ?2, 135240000000001, 100)", id, status);
        sql("insert into " + tabelaMe + " (id_mensagem_eletronica) values (?1)", id);
        sql("insert into " + pref + "_lote_" + modelo + " (id_lote_mensagem_eletronica, lote_id, " + modelo + "_id) values (?1, ?1, ?1)", id);
        // The vigente pointer is set only after the link row it refers to exists.
        sql("update " + tabelaMe + " set id_lote_me_vigente = ?1 where id_mensagem_eletronica = ?1", id);
    }

    /** O texto que o produtor legado envia: transform() da entidade antiga lida com um EntityManager. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String corpo(AbstractSincronizadorDFe sincronizador, Class<?> classe, Object id) {
        // Loads the old entity in a transaction when the id is a Long, otherwise hands the object
        // over as it is (as with DocumentoCFe); checked exceptions are wrapped so the lambda can
        // rethrow them.
        return BancoTeste.emTransacao(em -> {
            try {
                return sincronizador.transform(id instanceof Long ? em.find(classe, id) : id);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String enviar(AbstractSincronizadorDFe<?, ?> sincronizador, Class<?> classe, Object id, long instante) throws Exception {
        return enviar(sincronizador.getClass(), classe, corpo(sincronizador, classe, id), instante);
    }

    private static String enviar(Class<?> sincronizador, Class<?> classe, String corpo, long instante) throws Exception {
        // Each send opens and closes its own FilaTeste; the JMS message id is read after sending,
        // once the provider has assigned it.
        try (FilaTeste fila = new FilaTeste()) {
            TextMessage mensagem = fila.getSessao().createTextMessage(corpo);
            // serializerType carries the synchronizer class name, originalType the old entity
            // class name, and sync_timestamp the instant checked against stored dates.
            mensagem.setStringProperty("serializerType", sincronizador.getName());
            mensagem.setStringProperty("action", "incluir");
            mensagem.setStringProperty("originalType", classe.getName());
            mensagem.setLongProperty("sync_timestamp", instante);
            fila.enviar(mensagem);
            return mensagem.getJMSMessageID();
        }
    }

    /**
     * Polls every 200 ms for up to 60 s until the count reaches the target, then asserts equality,
     * so a count above the target also fails.
     */
    private static void aguardar(String sql, long esperado) throws InterruptedException {
        long limite = System.currentTimeMillis() + 60000L;
        while (BancoTeste.contar(sql) < esperado && System.currentTimeMillis() < limite) {
            Thread.sleep(200L);
        }
        assertEquals(sql, esperado, BancoTeste.contar(sql));
    }

    private static long dataOcorrencia(String tabela, String chave) {
        // Expects exactly one ocorrencia row for the key; getSingleResult throws on none or
        // several.
        return BancoTeste.emTransacao(em -> ((Date) em.createNativeQuery("select data_hora from " + tabela + " where chave_acesso = ?1")
                .setParameter(1, chave).getSingleResult()).getTime());
    }
}
