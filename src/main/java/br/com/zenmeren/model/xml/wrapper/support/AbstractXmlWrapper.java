/*
 * Holds one DOM element as raiz and offers helpers that walk direct children by local name. They
 * read trimmed text and convert it to Integer, BigDecimal, Date, UF or a document. Static helpers
 * take any element, while the protected ones start at raiz. Missing elements, blank text and parse
 * failures give null, or an empty list from filhos, instead of an exception, so wrappers chain
 * calls without checks.
 */
package br.com.zenmeren.model.xml.wrapper.support;

import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.model.xml.wrapper.dfe.support.DocumentoXml;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base dos wrappers: leitura de um elemento DOM por caminhos de nomes locais (sem XPath).
 */
public abstract class AbstractXmlWrapper {

    /**
     * May be null when a subclass's lookup failed; the path helpers accept a null start.
     */
    protected final Element raiz;

    protected AbstractXmlWrapper(Element raiz) {
        this.raiz = raiz;
    }

    /**
     * For example, ("ide", "serie") takes the first ide child, then that child's first serie
     * child. Any missing step gives null, and an empty path gives pai itself.
     */
    public static Element filho(Element pai, String... caminho) {
        Element atual = pai;
        for (String nome : caminho) {
            if (atual == null) {
                return null;
            }
            // Only direct children are searched, never deeper descendants.
            List<Element> encontrados = filhos(atual, nome);
            atual = encontrados.isEmpty() ? null : encontrados.get(0);
        }
        return atual;
    }

    public static List<Element> filhos(Element pai, String nome) {
        List<Element> result = new ArrayList<>();
        if (pai == null) {
            return result;
        }
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Matching is by local name, so prefixes are ignored. This assumes namespace-aware
            // parsing, since getLocalName is null otherwise and nothing would match.
            if (n.getNodeType() == Node.ELEMENT_NODE && nome.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    public static String texto(Element pai, String... caminho) {
        Element e = filho(pai, caminho);
        if (e == null) {
            return null;
        }
        // Trimming makes whitespace-only content count as absent.
        String valor = e.getTextContent().trim();
        return valor.isEmpty() ? null : valor;
    }

    public static Integer paraInteiro(String valor) {
        try {
            // Text such as "12a", a decimal, or a value beyond int range throws and becomes null.
            return valor == null ? null : Integer.valueOf(valor);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Data/hora SEFAZ (AAAA-MM-DDThh:mm:ssTZD ou AAAA-MM-DD); sem fuso, vale o fuso da JVM. */
    public static Date paraData(String valor, boolean ignorarTimezone) {
        if (valor == null) {
            return null;
        }
        try {
            // Ten characters means date only, read as midnight in the JVM zone.
            if (valor.length() == 10) {
                return Date.from(LocalDate.parse(valor).atStartOfDay(ZoneId.systemDefault()).toInstant());
            }
            // A longer value such as "AAAA-MM-DDT10:00:00-03:00" (25 characters) is parsed with
            // its offset. A long value with no offset fails here and gives null.
            if (!ignorarTimezone && valor.length() > 19) {
                return Date.from(OffsetDateTime.parse(valor).toInstant());
            }
            // The first 19 characters are read as local time in the JVM zone. With
            // ignorarTimezone, an offset is discarded, so 10:00-03:00 becomes 10:00 local.
            return Date.from(LocalDateTime.parse(valor.substring(0, Math.min(19, valor.length())))
                    .atZone(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Compares against the constant names, ignoring case; a null or unknown sigla gives null.
     */
    public static UF paraUF(String sigla) {
        for (UF uf : UF.values()) {
            if (uf.name().equalsIgnoreCase(sigla)) {
                return uf;
            }
        }
        return null;
    }

    /**
     * A null code skips every comparison and gives null.
     */
    public static UF paraUF(Integer codigoIbge) {
        for (UF uf : UF.values()) {
            if (codigoIbge != null && codigoIbge.equals(uf.getCodIbge())) {
                return uf;
            }
        }
        return null;
    }

    protected String texto(String... caminho) {
        return texto(raiz, caminho);
    }

    protected Integer inteiro(String... caminho) {
        return paraInteiro(texto(caminho));
    }

    /**
     * Text that BigDecimal rejects, such as a comma decimal "1,50", gives null.
     */
    protected BigDecimal decimal(String... caminho) {
        String valor = texto(caminho);
        try {
            return valor == null ? null : new BigDecimal(valor);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected Date dataHora(String... caminho) {
        return paraData(texto(caminho), false);
    }

    /**
     * Same as dataHora, but any offset is dropped, keeping the clock time as written.
     */
    protected Date dataIgnorandoTimezone(String... caminho) {
        return paraData(texto(caminho), true);
    }

    protected UF uf(String... caminho) {
        return paraUF(texto(caminho));
    }

    /**
     * Reads the tag as an integer, then maps it by IBGE code.
     */
    protected UF ufIbge(String... caminho) {
        return paraUF(inteiro(caminho));
    }

    /** CNPJ, CPF ou idEstrangeiro do grupo indicado (ex.: "dest"). */
    protected IDocumento documento(String... caminhoGrupo) {
        // Tries CNPJ, then CPF, then idEstrangeiro, and the first non-blank wins. A missing group
        // gives null.
        Element grupo = filho(raiz, caminhoGrupo);
        for (String tag : new String[] {"CNPJ", "CPF", "idEstrangeiro"}) {
            String valor = texto(grupo, tag);
            if (valor != null) {
                return new DocumentoXml(valor);
            }
        }
        return null;
    }
}
