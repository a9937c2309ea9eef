/*
 * Makes one connection pool reachable under jdbc/migrationSchema: the static block installs the
 * in-memory context factory, then bindDatasourceJndi binds a new HikariDataSource only when the
 * lookup throws NameNotFoundException.
 */
package gov.sefaz.util;

import br.com.zenmeren.nfe.MEConfig;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

// Publica o pool HikariCP (db.url, db.usuario, db.senha, db.pool.tamanho) no JNDI em memoria do simple-jndi, visto por todo InitialContext da JVM
public final class JNDIUtil {

    public static final String NOME_DATASOURCE = "jdbc/migrationSchema";

    private static final Logger LOGGER = Logger.getLogger(JNDIUtil.class);

    static {
        // Each new InitialContext reads these system properties, so loading this class sets them
        // before any context is built.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        System.setProperty("org.osjava.sj.jndi.ignoreClose", "true");
    }

    private JNDIUtil() {
    }

    // name identifica o pool e as conexoes (ApplicationName do PostgreSQL); so a primeira chamada na JVM cria o pool
    public static synchronized void bindDatasourceJndi(String name) {
        // The method is synchronized so two threads cannot both miss the lookup and bind two
        // pools.
        try {
            InitialContext contexto = new InitialContext();
            try {
                contexto.lookup(NOME_DATASOURCE);
                // Early return: a pool already bound keeps its settings, and this call's name goes
                // unused.
                return;
            } catch (NameNotFoundException e) {
                LOGGER.info("Publicando o DataSource " + NOME_DATASOURCE + " (" + name + ")");
            }
            MEConfig config = MEConfig.getInstance();
            HikariConfig hikari = new HikariConfig();
            hikari.setPoolName(name);
            hikari.setJdbcUrl(config.getString("db.url"));
            hikari.setUsername(config.getString("db.usuario"));
            hikari.setPassword(config.getString("db.senha"));
            // An absent key gives 10 connections; the long value is cast to int.
            hikari.setMaximumPoolSize((int) config.getLong("db.pool.tamanho", 10));
            hikari.addDataSourceProperty("ApplicationName", name);
            contexto.bind(NOME_DATASOURCE, new HikariDataSource(hikari));
        } catch (NamingException e) {
            // Other naming failures, including one from bind, surface unchecked as
            // IllegalStateException.
            throw new IllegalStateException("Nao foi possivel publicar o DataSource " + NOME_DATASOURCE, e);
        }
    }
}
