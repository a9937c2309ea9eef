/*
 * Settings lookup for the sync process: every value is trimmed, and the typed getters fall back to
 * a caller default when a key is missing or unparseable. setProperty writes only the durable file,
 * rewriting it through a temp file and an atomic move so readers never see a half-written file.
 * Classpath defaults are loaded once; the durable file is read on each lookup.
 */
package br.com.zenmeren.nfe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;

// Leitura: propriedade de sistema > arquivo duravel (-Ddao.sync.config, padrao ./dao-sync.properties) > /dao-sync.properties do classpath
public class MEConfig {

    private static final Logger LOGGER = Logger.getLogger(MEConfig.class);

    private static final MEConfig INSTANCE = new MEConfig();

    public enum ME_KEYS {
        LIMPEZA_TABELAS_ANTIGAS_DURACAO_MAXIMA_HORAS,
        LIMPEZA_TABELAS_ANTIGAS_MIGRATION_CRON
    }

    /**
     * Resolved once against the working directory when the singleton is built; changing
     * dao.sync.config afterwards has no effect.
     */
    private final Path arquivo = Paths.get(System.getProperty("dao.sync.config", "dao-sync.properties")).toAbsolutePath();
    private final Properties padroes = new Properties();

    /**
     * A missing classpath resource leaves the defaults empty; only a read error throws, and since
     * this runs in the static INSTANCE initializer it fails class initialization.
     */
    private MEConfig() {
        try (InputStream in = MEConfig.class.getResourceAsStream("/dao-sync.properties")) {
            if (in != null) {
                padroes.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Nao foi possivel ler /dao-sync.properties do classpath", e);
        }
    }

    public static MEConfig getInstance() {
        return INSTANCE;
    }

    public String getString(ME_KEYS key) {
        return getString(key.name());
    }

    public String getString(String key) {
        String valor = System.getProperty(key);
        if (valor == null) {
            try {
                // A key absent from the durable file falls back to the classpath default through
                // getProperty's second argument.
                valor = duraveis().getProperty(key, padroes.getProperty(key));
            } catch (IOException e) {
                LOGGER.error("Nao foi possivel ler " + arquivo, e);
                // If the durable file cannot be read, only system properties and classpath
                // defaults apply for this lookup.
                valor = padroes.getProperty(key);
            }
        }
        return valor == null ? null : valor.trim();
    }

    public long getLong(String key, long defaultValue) {
        try {
            String valor = getString(key);
            // Text such as "12h" hits NumberFormatException and yields defaultValue instead of an
            // error.
            return valor == null ? defaultValue : Long.parseLong(valor);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // BooleanUtils accepts forms like true, yes, on, y and t and their negatives; anything
        // else, or null, yields defaultValue.
        Boolean valor = BooleanUtils.toBooleanObject(getString(key));
        return valor == null ? defaultValue : valor;
    }

    public synchronized void setProperty(String key, Object value) {
        // The pid in the temp name keeps processes sharing the durable file from writing to the
        // same temp file; synchronized covers threads in this process.
        Path temp = arquivo.resolveSibling(arquivo.getFileName() + "." + ProcessHandle.current().pid() + ".tmp");
        try {
            // Starts from the durable file alone, so classpath defaults are never copied into it;
            // the value is stored as String.valueOf, e.g. a Long 24 becomes "24".
            Properties novas = duraveis();
            novas.setProperty(key, String.valueOf(value));
            try (OutputStream out = Files.newOutputStream(temp)) {
                novas.store(out, null);
            }
            // The temp file is a sibling of the target, so both sit in the same directory for the
            // atomic replace.
            Files.move(temp, arquivo, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Failures are only logged; the caller gets no signal and the previous file stays in
            // place.
            LOGGER.error("Nao foi possivel gravar " + key + " em " + arquivo, e);
        }
    }

    // relê o arquivo duravel a cada leitura: edicoes do operador e gravacoes de outros processos valem na hora
    private synchronized Properties duraveis() throws IOException {
        Properties lidas = new Properties();
        try (InputStream in = Files.newInputStream(arquivo)) {
            lidas.load(in);
        } catch (NoSuchFileException e) {
            // sem arquivo duravel: valem os padroes
        }
        return lidas;
    }
}
