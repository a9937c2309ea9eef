/*
 * Drives the two Quartz cleanup jobs and their triggers through settings put into MEConfig,
 * against the cleared test database. The jobs return at once and work on a thread they start.
 * executarEAguardar therefore snapshots the live threads, calls execute with a null context, and
 * joins every new thread named "Thread-". One job migrates the legacy records that have no new
 * document, then deletes the old legacy, history and mapping rows. The other prunes repeated
 * iteration and occurrence rows. Both are expected to do nothing when their maximum duration is
 * zero.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import static org.junit.Assert.assertEquals;

import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.nfe.MEConfig;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class LimpezaTabelasJobsTest {

    /**
     * This SQL fragment is concatenated into the inserts, so every "old" row is well past the
     * one-month threshold that the last assertion of the first test checks.
     */
    private static final String ANTIGO = "now() - interval '2 months'";

    @Before
    public void setUp() {
        BancoTeste.limpar();
    }

    @Test
    public void limpaTabelasAntigasMigrandoUmaVezOQueNaoFoiMigrado() throws Exception {
        // A duration of 1 hour lets the job run; naoExecutamComDuracaoMaximaZero shows that 0
        // stops it.
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ANTIGAS_DURACAO_MAXIMA_HORAS", "1");
        // Legacy record 1 uses key MIGRADA, which already exists in nfe; record 2 has a key with
        // no nfe row. Received row 1 is old, and received row 2 is from now.
        BancoTeste.executar(
                "INSERT INTO eng_mensagem_eletronica (id_mensagem_eletronica, chave_acesso, tipo_ambiente, data_emissao) VALUES"
                        + " (1, 'MIGRADA', 2, " + ANTIGO + "), (2, '35240511222333000181550010000012351102030410', 2, " + ANTIGO + ")",
                "INSERT INTO eng_lote_mensagem_eletronica (id_lote_mensagem_eletronica) VALUES (11), (12)",
                "INSERT INTO eng_lote (id_lote) VALUES (21), (22)",
                "INSERT INTO nf_lote (id_lote) VALUES (21), (22)",
                "INSERT INTO nf_nfe (id_mensagem_eletronica, cod_modelo) VALUES (1, '55'), (2, '55')",
                "INSERT INTO nf_lote_nfe (id_lote_mensagem_eletronica, lote_id, nfe_id) VALUES (11, 21, 1), (12, 22, 2)",
                "UPDATE nf_nfe SET id_lote_me_vigente = id_mensagem_eletronica + 10",
                "INSERT INTO evento (id_mensagem_eletronica) VALUES (1)",
                "INSERT INTO me_recebida (id, chave_acesso, tipo_ambiente, data_emissao, modelo) VALUES"
                        + " (1, 'RECEBIDA', 2, " + ANTIGO + ", '55'), (2, 'RECENTE', 2, now(), '55')",
                "INSERT INTO recebe_historico_entrega (id_mensagem_recebida) VALUES (1)",
                "INSERT INTO vaccine_retorno (id_mensagem_recebida) VALUES (1)",
                "INSERT INTO nfe (chave_acesso, tipo_ambiente) VALUES ('MIGRADA', 2), ('RECEBIDA', 2), ('RECENTE', 2)",
                "INSERT INTO eng_historico_xml_dfe (data_hora_processamento) VALUES (" + ANTIGO + "), (now())",
                "INSERT INTO sync_depara (datahora_migracao) VALUES (" + ANTIGO + "), (now())");

        executarEAguardar(new LimpezaTabelasAntigasJob());

        // Record 2's key now exists in nfe, so the job migrated it before deleting the legacy row.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe WHERE chave_acesso = '35240511222333000181550010000012351102030410'"));
        assertEquals(0, BancoTeste.contar("SELECT count(*) FROM eng_mensagem_eletronica"));
        // The sum over all dependent tables must be 0: both legacy chains are gone, including
        // record 2's after its migration.
        assertEquals(0, BancoTeste.contar("SELECT (SELECT count(*) FROM nf_nfe) + (SELECT count(*) FROM nf_lote_nfe) + (SELECT count(*) FROM eng_lote)"
                + " + (SELECT count(*) FROM eng_lote_mensagem_eletronica) + (SELECT count(*) FROM evento) + (SELECT count(*) FROM recebe_historico_entrega)"));
        assertEquals(0, BancoTeste.contar("SELECT count(*) FROM me_recebida WHERE id = 1"));
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM me_recebida WHERE id = 2"));
        // The vaccine_retorno row of the deleted received message stays, with its link set to
        // null.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM vaccine_retorno WHERE id_mensagem_recebida IS NULL"));
        // Of the two history rows, only the one dated now survives; no sync_depara row older than
        // one month remains.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM eng_historico_xml_dfe"));
        assertEquals(0, BancoTeste.contar("SELECT count(*) FROM sync_depara WHERE datahora_migracao < now() - interval '1 month'"));
    }

    @Test
    public void limpaIteracoesEOcorrenciasDuplicadasEAvancaControle() throws Exception {
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_DURACAO_MAXIMA_HORAS", "1");
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_RANGE_DOCUMENTOS", "1000");
        // Range 1000 and model NFE make the job cover NF-e 1 in a single run.
        MEConfig.getInstance().setProperty("MODELOS_DFE_LIMPEZA_ITERACAO_E_OCORRENCIA", "NFE");
        BancoTeste.executar(
                "INSERT INTO nfe (id, chave_unica, data_hora_emissao) VALUES (1, 'U1', " + ANTIGO + ")",
                "INSERT INTO nfe_iteracao (nfe_id, codigo_retorno, descricao_retorno, data_iteracao) VALUES"
                        + " (1, 100, 'Autorizado', " + ANTIGO + "), (1, 100, 'Autorizado', " + ANTIGO + " + interval '1 hour')",
                "INSERT INTO nfe_ocorrencia (chave_unica, descricao, tipo_ocorrencia, data_hora) VALUES"
                        + " ('U1', 'Enviada', 1, " + ANTIGO + "), ('U1', 'Enviada', 1, " + ANTIGO + " + interval '1 hour')");

        executarEAguardar(new LimpezaTabelasDFeIteracaoEOcorrenciaJob());

        // Each table had two matching rows, one hour apart, and keeps one; the control value
        // advances to NF-e 1.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe_iteracao"));
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM nfe_ocorrencia"));
        assertEquals(1, BancoTeste.contar("SELECT id_ultima_execucao FROM controle_task_limpeza WHERE chave = 'NFE_REGISTRO_ITERACAO'"));
    }

    @Test
    public void naoExecutamComDuracaoMaximaZero() throws Exception {
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ANTIGAS_DURACAO_MAXIMA_HORAS", "0");
        // Both durations are zero, so neither job should touch the database.
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_DURACAO_MAXIMA_HORAS", "0");
        BancoTeste.executar("INSERT INTO eng_historico_xml_dfe (data_hora_processamento) VALUES (" + ANTIGO + ")",
                "INSERT INTO nfe (id, chave_unica, data_hora_emissao) VALUES (1, 'U1', " + ANTIGO + ")");

        executarEAguardar(new LimpezaTabelasAntigasJob());
        executarEAguardar(new LimpezaTabelasDFeIteracaoEOcorrenciaJob());

        // The old history row is still there and the control value still reads 0.
        assertEquals(1, BancoTeste.contar("SELECT count(*) FROM eng_historico_xml_dfe"));
        assertEquals(0, BancoTeste.contar("SELECT id_ultima_execucao FROM controle_task_limpeza WHERE chave = 'NFE_REGISTRO_ITERACAO'"));
    }

    @Test
    public void triggersAgendamOsJobsPeloCronConfigurado() throws Exception {
        // Cron expressions set in year 2099 register the triggers without letting them fire during
        // the test.
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ANTIGAS_MIGRATION_CRON", "0 0 1 1 1 ? 2099");
        MEConfig.getInstance().setProperty("LIMPEZA_TABELAS_ITERACAO_E_OCORRENCIA_CRON", "0 0 3 1 1 ? 2099");
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        // The default scheduler is shared, so it is cleared first to avoid clashes with earlier
        // job and trigger keys; it is shut down in finally even when an assertion fails.
        scheduler.clear();
        try {
            LimpezaTabelasAntigasTrigger.trigger();
            LimpezaTabelasDFeIteracaoEOcorrenciaTrigger.trigger();

            // Each trigger and job is looked up by its fixed name in group1.
            assertEquals("0 0 1 1 1 ? 2099", ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("limpezaTabelasAntigasTrigger", "group1"))).getCronExpression());
            assertEquals("0 0 3 1 1 ? 2099", ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("limpezaTabelasDFeIteracaoEOcorrenciaTrigger", "group1"))).getCronExpression());
            assertEquals(LimpezaTabelasAntigasJob.class, scheduler.getJobDetail(JobKey.jobKey("limpezaTabelasAntigasJob", "group1")).getJobClass());
            assertEquals(LimpezaTabelasDFeIteracaoEOcorrenciaJob.class,
                    scheduler.getJobDetail(JobKey.jobKey("limpezaTabelasDFeIteracaoEOcorrenciaJob", "group1")).getJobClass());
        } finally {
            scheduler.shutdown();
        }
    }

    // os Jobs devolvem logo e limpam numa thread propria: espera por ela
    private static void executarEAguardar(Job job) throws Exception {
        // The threads alive before execute are recorded, so only threads started by the job are
        // waited on.
        Set<Thread> antes = new HashSet<>(Thread.getAllStackTraces().keySet());
        // execute gets a null JobExecutionContext, which works only while the jobs do not read
        // their context.
        job.execute(null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name prefix of threads created without a name, which
            // filters out named system and pool threads. Each join is capped at 120000 ms, so a
            // hung job lets the assertions run on partial work instead of blocking forever.
            if (!antes.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(120000);
            }
        }
    }
}
