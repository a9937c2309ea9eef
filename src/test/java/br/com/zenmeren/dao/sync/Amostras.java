package br.com.zenmeren.dao.sync;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/** Os XML de exemplo de src/test/resources/xml. */
public final class Amostras {

    private Amostras() {
    }

    public static String ler(String arquivo) {
        // The name is relative to the xml folder on the test classpath; a missing sample leaves in
        // null and fails with an exception.
        try (InputStream in = Amostras.class.getResourceAsStream("/xml/" + arquivo)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** O documento assinado (raiz NFe, CTe ou MDFe) de dentro do proc, como a ME antiga o guarda em xml_vigente. */
    public static String documentoDoProc(String proc, String raiz) {
        // Copies the proc's first xmlns onto the extracted root, which inherits it there; e.g.
        // raiz "NFe" gives <NFe xmlns="...">inner</NFe>. Needs the root to appear as a bare <raiz>
        // tag.
        return "<" + raiz + " xmlns=\"" + StringUtils.substringBetween(proc, "xmlns=\"", "\"") + "\">"
                + StringUtils.substringBetween(proc, "<" + raiz + ">", "</" + raiz + ">") + "</" + raiz + ">";
    }
}
