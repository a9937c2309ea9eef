/*
 * Shared JPA access to the test database for the sync tests. emf lazily builds one
 * EntityManagerFactory. Every helper goes through emTransacao, which opens a new EntityManager and
 * transaction per call and commits only when the work returns normally.
 */
package br.com.zenmeren.dao.sync;

import gov.sefaz.util.JNDIUtil;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/** Banco de teste: a unidade migrationSchema sobre o banco configurado (db.url), criado com src/main/resources/schema.sql. */
public final class BancoTeste {

    /**
     * Built on first use under the class lock and kept for the whole JVM.
     */
    private static EntityManagerFactory emf;

    private BancoTeste() {
    }

    public static synchronized EntityManagerFactory emf() {
        if (emf == null) {
            // Binds the datasource name before the persistence unit is built.
            JNDIUtil.bindDatasourceJndi("Teste");
            emf = Persistence.createEntityManagerFactory("migrationSchema");
        }
        return emf;
    }

    /** Apaga as linhas de todas as tabelas e zera controle_task_limpeza. */
    @SuppressWarnings("unchecked")
    public static void limpar() {
        // PostgreSQL catalog query. controle_task_limpeza is left out so that its row survives and
        // is reset instead of removed.
        List<String> tabelas = emTransacao(em -> em.createNativeQuery("SELECT tablename FROM pg_tables WHERE schemaname = 'public'"
                + " AND tablename <> 'controle_task_limpeza'").getResultList());
        // RESTART IDENTITY resets sequences so generated ids start over, and CASCADE follows
        // foreign keys. Both statements run in one transaction.
        executar("TRUNCATE " + String.join(", ", tabelas) + " RESTART IDENTITY CASCADE",
                "UPDATE controle_task_limpeza SET id_ultima_execucao = 0");
    }

    public static void executar(String... sqls) {
        emTransacao(em -> {
            for (String sql : sqls) {
                em.createNativeQuery(sql).executeUpdate();
            }
            return null;
        });
    }

    public static long contar(String sql) {
        // The Java type of the count depends on the driver, so it is read through Number.
        return emTransacao(em -> ((Number) em.createNativeQuery(sql).getSingleResult()).longValue());
    }

    public static void executar(Consumer<EntityManager> trabalho) {
        emTransacao(em -> {
            trabalho.accept(em);
            return null;
        });
    }

    public static <T> T emTransacao(Function<EntityManager, T> trabalho) {
        EntityManager em = emf().createEntityManager();
        try {
            em.getTransaction().begin();
            T resultado = trabalho.apply(em);
            em.getTransaction().commit();
            return resultado;
        } finally {
            // The transaction is still active only when the work or the commit threw, so the
            // partial work is rolled back before the exception leaves.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
