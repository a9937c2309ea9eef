/*
 * Parses SEFAZ XML strings into DOM and wraps them in the IXml* types. Leiaute picks the layout
 * (NF-e, CT-e or MDF-e) from the root namespace, and exigirRaiz then checks that the root local
 * name is the one each entry point expects. Every string input passes through ler, which uses a
 * namespace-aware builder that rejects DOCTYPE and turns parser errors into XmlWrapperException.
 * The proc builder assembles a new DOM around an existing document, serializes it and reparses the
 * text through the string-based getXmlProcDFe, so built and read procs are wrapped the same way.
 */
package br.com.zenmeren.model.xml.wrapper;

import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlProcEventoCTe;
import br.com.zenmeren.model.xml.wrapper.cte.XmlCTe;
import br.com.zenmeren.model.xml.wrapper.dfe.AbstractXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlEnviDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.IXmlProcEventoDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.XmlEventoDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.XmlProcDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.XmlProcEventoDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.XmlProtDFe;
import br.com.zenmeren.model.xml.wrapper.dfe.XmlRetEventoDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlProcEventoMDFe;
import br.com.zenmeren.model.xml.wrapper.mdfe.XmlMDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProcEventoNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.XmlNFe;
import br.com.zenmeren.model.xml.wrapper.nfe.XmlProtNFe;
import br.com.zenmeren.model.xml.wrapper.support.AbstractXmlWrapper;
import br.com.zenmeren.model.xml.wrapper.support.XmlWrapperException;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.function.Function;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Le os XML SEFAZ (NF-e/NFC-e 4.00, CT-e 3.00/4.00, MDF-e 3.00) com DOM e devolve os wrappers IXml*.
 * A raiz e o namespace decidem o leiaute; NF-e e NFC-e compartilham o leiaute (ide/mod 55 ou 65).
 */
public class XmlWrapperFactory {

    /**
     * Shared instance; the factory holds no mutable state, and each parse or build creates its own
     * DocumentBuilder or Transformer.
     */
    private static final XmlWrapperFactory INSTANCE = new XmlWrapperFactory();

    /**
     * The xxx pattern prints the offset with a colon, e.g. -03:00, and prints +00:00 rather than Z
     * for UTC; seconds are kept and fractions dropped.
     */
    private static final DateTimeFormatter FORMATO_DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /**
     * Element names per layout: namespace identifies the layout, chave is the access-key element
     * written into infProt, interfaceProcEvento is the proxy type for event procs, and wrapper
     * builds the document wrapper from its element.
     */
    private enum Leiaute {
        /**
         * NF-e and NFC-e share this entry; XmlNFe tells them apart by ide/mod.
         */
        NFE("http://www.portalfiscal.inf.br/nfe", "NFe", "nfeProc", "protNFe", "enviNFe", "chNFe",
                "procEventoNFe", "evento", "retEvento", IXmlProcEventoNFe.class, XmlNFe::new),
        CTE("http://www.portalfiscal.inf.br/cte", "CTe", "cteProc", "protCTe", "enviCTe", "chCTe",
                "procEventoCTe", "eventoCTe", "retEventoCTe", IXmlProcEventoCTe.class, XmlCTe::new),
        MDFE("http://www.portalfiscal.inf.br/mdfe", "MDFe", "mdfeProc", "protMDFe", "enviMDFe", "chMDFe",
                "procEventoMDFe", "eventoMDFe", "retEventoMDFe", IXmlProcEventoMDFe.class, XmlMDFe::new);

        final String namespace, documento, proc, prot, envi, chave, procEvento, evento, retEvento;
        final Class<? extends IXmlProcEventoDFe> interfaceProcEvento;
        final Function<Element, AbstractXmlDFe> wrapper;

        Leiaute(String namespace, String documento, String proc, String prot, String envi, String chave, String procEvento,
                String evento, String retEvento, Class<? extends IXmlProcEventoDFe> interfaceProcEvento,
                Function<Element, AbstractXmlDFe> wrapper) {
            this.namespace = namespace;
            this.documento = documento;
            this.proc = proc;
            this.prot = prot;
            this.envi = envi;
            this.chave = chave;
            this.procEvento = procEvento;
            this.evento = evento;
            this.retEvento = retEvento;
            this.interfaceProcEvento = interfaceProcEvento;
            this.wrapper = wrapper;
        }

        /**
         * Matches on namespace only; the root local name is checked separately. An unqualified
         * root has a null namespace, matches no entry and throws.
         */
        static Leiaute de(Element raiz) {
            for (Leiaute l : values()) {
                if (l.namespace.equals(raiz.getNamespaceURI())) {
                    return l;
                }
            }
            throw new XmlWrapperException("Namespace nao suportado: " + raiz.getNamespaceURI());
        }
    }

    public static XmlWrapperFactory getInstance() {
        return INSTANCE;
    }

    /** nfeProc, cteProc ou mdfeProc; sem o documento ou o protocolo, o getter correspondente devolve null. */
    public IXmlProcDFe getXmlProcDFe(String xml) throws XmlWrapperException {
        Element raiz = ler(xml);
        // Leiaute.de chooses the layout, then exigirRaiz rejects any other root of that namespace,
        // e.g. a bare NFe passed where an nfeProc is expected.
        Leiaute leiaute = exigirRaiz(raiz, Leiaute.de(raiz).proc);
        Element documento = AbstractXmlWrapper.filho(raiz, leiaute.documento);
        Element infProt = AbstractXmlWrapper.filho(raiz, leiaute.prot, "infProt");
        // Only NF-e gets the specialised XmlProtNFe; CT-e and MDF-e share XmlProtDFe. A missing
        // infProt leaves the protocol null instead of failing.
        XmlProtDFe prot = infProt == null ? null : leiaute == Leiaute.NFE ? new XmlProtNFe(infProt) : new XmlProtDFe(infProt);
        // The caller's xml text is kept unchanged for getXmlText, not the stripped copy that ler
        // parsed.
        return new XmlProcDFe(documento == null ? null : leiaute.wrapper.apply(documento), prot, xml);
    }

    /** enviNFe, enviCTe (3.00) ou enviMDFe; getDFe() devolve o primeiro documento do lote. */
    public IXmlEnviDFe getXmlEnviDFe(String xml) throws XmlWrapperException {
        Element raiz = ler(xml);
        Leiaute leiaute = exigirRaiz(raiz, Leiaute.de(raiz).envi);
        Element documento = AbstractXmlWrapper.filho(raiz, leiaute.documento);
        // Unlike the proc reader, a lot without a document is an error, since getDFe must return
        // something.
        if (documento == null) {
            throw new XmlWrapperException(leiaute.envi + " sem " + leiaute.documento);
        }
        IXmlDFe dfe = leiaute.wrapper.apply(documento);
        // The lambda closes over the wrapper built once here, so every getDFe call returns the
        // same instance.
        return () -> dfe;
    }

    /** NFe, CTe ou MDFe sem protocolo. */
    public IXmlDFe getXmlDFe(String xml) throws XmlWrapperException {
        Element raiz = ler(xml);
        // Here the root itself is the document, so procs and lots of the same namespace are
        // rejected.
        return exigirRaiz(raiz, Leiaute.de(raiz).documento).wrapper.apply(raiz);
    }

    /**
     * Monta o proc (documento + protocolo) a partir de um documento sem protocolo e dos dados da autorizacao.
     * {@code versao} e o verAplic da SEFAZ; xMotivo vem do cStat.
     */
    public IXmlProcDFe getXmlProcDFe(IXmlDFe xmlDfe, String versao, Date dhRecbto, String timeZoneDhRecbto, String nProt,
            Integer cStat, String xMsg, String cMsg) throws XmlWrapperException {
        // Only AbstractXmlDFe exposes the DOM element needed to copy the document, so other
        // IXmlDFe implementations are refused together with a null dhRecbto or blank nProt.
        if (!(xmlDfe instanceof AbstractXmlDFe) || dhRecbto == null || StringUtils.isBlank(nProt)) {
            throw new XmlWrapperException("Documento, nProt e dhRecbto sao obrigatorios para montar o proc");
        }
        AbstractXmlDFe dfe = (AbstractXmlDFe) xmlDfe;
        Leiaute leiaute = Leiaute.de(dfe.elemento());
        try {
            Document doc = novoBuilder().newDocument();
            doc.setXmlStandalone(true);
            // proc and prot get the same versao value, taken from the wrapped document.
            Element proc = elemento(doc, leiaute.namespace, leiaute.proc, dfe.versaoLeiaute());
            // A deep import copies the whole document subtree, signature included, into the new
            // DOM; the source element stays in its own document.
            proc.appendChild(doc.importNode(dfe.elemento(), true));
            Element prot = elemento(proc, leiaute.namespace, leiaute.prot, dfe.versaoLeiaute());
            Element infProt = elemento(prot, leiaute.namespace, "infProt", null);
            // campo writes nothing for null values, so absent data just omits the element; the
            // order of these calls is the order of the elements in the output.
            campo(infProt, "tpAmb", dfe.tipoAmbiente());
            campo(infProt, "verAplic", versao);
            campo(infProt, leiaute.chave, dfe.chave());
            campo(infProt, "dhRecbto", formatarDataHora(dhRecbto, timeZoneDhRecbto));
            // Trimmed here because the blank check above only guarantees some non-space content.
            campo(infProt, "nProt", nProt.trim());
            campo(infProt, "digVal", dfe.getDigestValueSignature());
            // cStat and its xMotivo go together; xMotivo is the MensagemBuilder text for that code
            // and the document model, so both are omitted when cStat is null.
            if (cStat != null) {
                campo(infProt, "cStat", cStat.toString());
                campo(infProt, "xMotivo", MensagemBuilder.mensagem(cStat, dfe.modelo()).getDescricao());
            }
            // Both messages are needed; a cMsg without xMsg, or the reverse, writes neither.
            if (cMsg != null && xMsg != null) {
                // NF-e: cMsg/xMsg no infProt; CT-e e MDF-e: grupo infFisco
                Element fisco = leiaute == Leiaute.NFE ? infProt : elemento(prot, leiaute.namespace, "infFisco", null);
                campo(fisco, "cMsg", cMsg);
                campo(fisco, "xMsg", xMsg);
            }
            // Reparsing the serialized text makes the result identical to a proc read from a
            // string and runs the built XML through the same parser checks.
            return getXmlProcDFe(serializar(doc));
        } catch (XmlWrapperException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlWrapperException("Falha ao montar o " + leiaute.proc + ": " + e.getMessage(), e);
        }
    }

    /** procEventoNFe, procEventoCTe ou procEventoMDFe, entregue como proxy da interface IXmlProcEvento* do modelo. */
    public IXmlProcEventoDFe getXmlProcEventoDFe(String xml) throws XmlWrapperException {
        Element raiz = ler(xml);
        Leiaute leiaute = exigirRaiz(raiz, Leiaute.de(raiz).procEvento);
        Element evento = AbstractXmlWrapper.filho(raiz, leiaute.evento);
        Element retEvento = AbstractXmlWrapper.filho(raiz, leiaute.retEvento);
        // Both the event and its return must contain infEvento; otherwise the proc is rejected
        // before any wrapper is built.
        if (AbstractXmlWrapper.filho(evento, "infEvento") == null || AbstractXmlWrapper.filho(retEvento, "infEvento") == null) {
            throw new XmlWrapperException(leiaute.procEvento + " sem " + leiaute.evento + " ou " + leiaute.retEvento);
        }
        XmlEventoDFe xmlEvento = new XmlEventoDFe(evento);
        // The return wrapper also receives the event wrapper, pairing each SEFAZ answer with its
        // request.
        XmlProcEventoDFe proc = new XmlProcEventoDFe(raiz.getAttribute("versao"), xmlEvento, new XmlRetEventoDFe(retEvento, xmlEvento));
        // O ModelMapper so usa os TypeMaps XmlProcEvento*Mapper quando a classe do objeto e um proxy da interface
        return leiaute.interfaceProcEvento.cast(Proxy.newProxyInstance(leiaute.interfaceProcEvento.getClassLoader(),
                new Class<?>[] {leiaute.interfaceProcEvento}, (p, metodo, args) -> {
                    try {
                        // Every interface call is forwarded by reflection to the XmlProcEventoDFe,
                        // which implements all three model interfaces.
                        return metodo.invoke(proc, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping rethrows the getter's own exception instead of the reflective
                        // InvocationTargetException.
                        throw e.getCause();
                    }
                }));
    }

    /**
     * Compares the local name, so any prefix is accepted; it returns the layout again so callers
     * can chain on it.
     */
    private static Leiaute exigirRaiz(Element raiz, String esperada) {
        if (!esperada.equals(raiz.getLocalName())) {
            throw new XmlWrapperException(String.format("Raiz %s inesperada: era esperado %s", raiz.getLocalName(), esperada));
        }
        return Leiaute.de(raiz);
    }

    private static Element ler(String xml) {
        // Strips a byte order mark and surrounding whitespace at both ends, which would otherwise
        // make the parser fail before the XML declaration.
        String texto = StringUtils.strip(xml, "\uFEFF \t\r\n");
        // Null input, or input holding only a BOM and whitespace, gets a plain "XML vazio" message
        // instead of a parser error.
        if (StringUtils.isEmpty(texto)) {
            throw new XmlWrapperException("XML vazio");
        }
        try {
            return novoBuilder().parse(new InputSource(new StringReader(texto))).getDocumentElement();
        } catch (Exception e) {
            throw new XmlWrapperException("XML invalido: " + e.getMessage(), e);
        }
    }

    /**
     * A fresh factory and builder per call, because a DocumentBuilder must not be shared between
     * threads; synchronized also serializes their creation.
     */
    private static synchronized DocumentBuilder novoBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Required because Leiaute.de and exigirRaiz read getNamespaceURI and getLocalName, which
        // are null on a DOM built without namespace awareness.
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Any DOCTYPE becomes a fatal error, so no DTD or entity declaration is ever processed;
        // this feature name is the one recognised by Xerces-based parsers such as the JDK's.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Warnings are dropped, while errors and fatal errors are thrown so ler wraps them in
        // XmlWrapperException rather than only reporting them.
        builder.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException e) {
            }

            @Override
            public void error(SAXParseException e) throws SAXParseException {
                throw e;
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        return builder;
    }

    /**
     * A new transformer per call with no indentation set, so the imported signed document is
     * written without added whitespace; synchronized keeps builds from running in parallel.
     */
    private static synchronized String serializar(Document doc) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = factory.newTransformer();
        // The output is a Java String, so this only sets the encoding named in the XML
        // declaration.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /**
     * pai may be the Document itself, for the root, or an element; versao becomes an unqualified
     * attribute on the new element.
     */
    private static Element elemento(Node pai, String namespace, String nome, String versao) {
        Document doc = pai instanceof Document ? (Document) pai : pai.getOwnerDocument();
        Element e = doc.createElementNS(namespace, nome);
        if (versao != null) {
            e.setAttribute("versao", versao);
        }
        pai.appendChild(e);
        return e;
    }

    private static void campo(Element pai, String nome, String valor) {
        if (valor != null) {
            // Each field takes its parent's namespace, so every field lands in the layout
            // namespace without passing it around.
            elemento(pai, pai.getNamespaceURI(), nome, null).setTextContent(valor);
        }
    }

    /**
     * Uses the offset text when it parses, e.g. "-03:00", else the JVM default zone; region IDs
     * such as America/Sao_Paulo fail ZoneOffset.of and fall back too. An instant at 17:30:00 UTC
     * with "-03:00" formats its time part as 14:30:00-03:00.
     */
    private static String formatarDataHora(Date data, String timezone) {
        ZoneId zona;
        try {
            zona = StringUtils.isBlank(timezone) ? ZoneId.systemDefault() : ZoneOffset.of(timezone.trim());
        } catch (RuntimeException e) {
            zona = ZoneId.systemDefault();
        }
        return FORMATO_DATA_HORA.format(data.toInstant().atZone(zona));
    }
}
