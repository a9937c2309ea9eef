/*
 * Lists the stored document types, each with a numeric code, its model and the XML root names that
 * identify it. identificaTipoDocumento streams only the first elements of a text. For types whose
 * model is neither NF-e nor NFC-e, the root alone decides; roots shared by NF-e and NFC-e types
 * also need a model read further into the document. One static StAX factory, with DTD and external
 * entity support turned off, creates every reader.
 */
package br.com.zenmeren.me.reader;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/** Tipo do XML guardado de um DF-e, identificado pelo elemento raiz (OOBJ_* e TXTSP_* sao layouts proprios, sem raiz XML). */
public enum TIPO_DOCUMENTO {

	NFE(1, MODELO_ME.NFE, "NFe"),
	PROC_NFE(2, MODELO_ME.NFE, "nfeProc"),
	ENVI_NFE(3, MODELO_ME.NFE, "enviNFe"),
	CANC_NFE(4, MODELO_ME.NFE, "cancNFe"),
	PROC_CANC_NFE(5, MODELO_ME.NFE, "procCancNFe"),
	INUT_NFE(6, MODELO_ME.NFE, "inutNFe"),
	PROC_INUT_NFE(7, MODELO_ME.NFE, "procInutNFe"),
	ENVI_EVENTO_NFE(8, MODELO_ME.NFE, "envEvento", "evento"),
	PROC_EVENTO_NFE(9, MODELO_ME.NFE, "procEventoNFe"),
	/**
	 * These types have no root names, so fromCodigo can find them but identificaTipoDocumento
	 * never returns them.
	 */
	OOBJ_ENVI_NFE(10, MODELO_ME.NFE),
	OOBJ_CANC_NFE(11, MODELO_ME.NFE),
	OOBJ_INUT_NFE(12, MODELO_ME.NFE),
	TXTSP_ENVI_NFE(13, MODELO_ME.NFE),
	TXTSP_CANC_NFE(14, MODELO_ME.NFE),
	TXTSP_INUT_NFE(15, MODELO_ME.NFE),
	TXTSP_EVENTO_NFE(16, MODELO_ME.NFE),
	NFCE(17, MODELO_ME.NFCE, "NFe"),
	PROC_NFCE(18, MODELO_ME.NFCE, "nfeProc"),
	ENVI_NFCE(19, MODELO_ME.NFCE, "enviNFe"),
	CANC_NFCE(20, MODELO_ME.NFCE, "cancNFe"),
	PROC_CANC_NFCE(21, MODELO_ME.NFCE, "procCancNFe"),
	INUT_NFCE(22, MODELO_ME.NFCE, "inutNFe"),
	PROC_INUT_NFCE(23, MODELO_ME.NFCE, "procInutNFe"),
	ENVI_EVENTO_NFCE(24, MODELO_ME.NFCE, "envEvento", "evento"),
	PROC_EVENTO_NFCE(25, MODELO_ME.NFCE, "procEventoNFe"),
	OOBJ_ENVI_NFCE(26, MODELO_ME.NFCE),
	OOBJ_CANC_NFCE(27, MODELO_ME.NFCE),
	OOBJ_INUT_NFCE(28, MODELO_ME.NFCE),
	CTE(29, MODELO_ME.CTE, "CTe"),
	PROC_CTE(30, MODELO_ME.CTE, "cteProc"),
	ENVI_CTE(31, MODELO_ME.CTE, "enviCTe"),
	CANC_CTE(32, MODELO_ME.CTE, "cancCTe"),
	PROC_CANC_CTE(33, MODELO_ME.CTE, "procCancCTe"),
	INUT_CTE(34, MODELO_ME.CTE, "inutCTe"),
	PROC_INUT_CTE(35, MODELO_ME.CTE, "procInutCTe"),
	EVENTO_CTE(36, MODELO_ME.CTE, "eventoCTe"),
	PROC_EVENTO_CTE(37, MODELO_ME.CTE, "procEventoCTe"),
	MDFE(38, MODELO_ME.MDFE, "MDFe"),
	PROC_MDFE(39, MODELO_ME.MDFE, "mdfeProc"),
	ENVI_MDFE(40, MODELO_ME.MDFE, "enviMDFe"),
	EVENTO_MDFE(41, MODELO_ME.MDFE, "eventoMDFe"),
	PROC_EVENTO_MDFE(42, MODELO_ME.MDFE, "procEventoMDFe"),
	CFE(43, MODELO_ME.SAT_CFE, "CFe"),
	CFE_CANC(44, MODELO_ME.SAT_CFE, "CFeCanc");

	/**
	 * Enum statics are set only after all constants are built, so the constructor must not use
	 * LOGGER or FABRICA_XML.
	 */
	private static final Logger LOGGER = Logger.getLogger(TIPO_DOCUMENTO.class);
	private static final XMLInputFactory FABRICA_XML = criarFabricaXml();

	private final Integer codigo;
	private final MODELO_ME modelo;
	private final List<String> raizes;

	private TIPO_DOCUMENTO(Integer codigo, MODELO_ME modelo, String... raizes) {
		this.codigo = codigo;
		this.modelo = modelo;
		this.raizes = Arrays.asList(raizes);
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Based on the constant name, so it is true for every PROC_ type, PROC_CANC_*, PROC_INUT_* and
	 * PROC_EVENTO_* included, and renaming a constant changes the answer.
	 */
	public boolean isProc() {
		return name().startsWith("PROC_");
	}

	/**
	 * Narrower than isProc(): only the four document protocol types return true.
	 */
	public boolean isProcDFe() {
		return this == PROC_NFE || this == PROC_NFCE || this == PROC_CTE || this == PROC_MDFE;
	}

	public boolean isEnviDFe() {
		return this == ENVI_NFE || this == ENVI_NFCE || this == ENVI_CTE || this == ENVI_MDFE;
	}

	public boolean isProcEventoDFe() {
		return this == PROC_EVENTO_NFE || this == PROC_EVENTO_NFCE || this == PROC_EVENTO_CTE || this == PROC_EVENTO_MDFE;
	}

	public static TIPO_DOCUMENTO fromCodigo(Integer codigo) {
		for (TIPO_DOCUMENTO valor : values()) {
			// A null or unknown code returns null, since equals(null) is false for every constant.
			if (valor.codigo.equals(codigo)) {
				return valor;
			}
		}
		return null;
	}

	/**
	 * Le so o inicio do XML: o elemento raiz e, nas raizes comuns a NF-e e NFC-e, o primeiro mod (ide/mod, infInut/mod) ou chNFe.
	 * Null se o texto for vazio, nao for XML ou a raiz for desconhecida.
	 */
	public static TIPO_DOCUMENTO identificaTipoDocumento(String xml) {
		// Removes a leading byte-order mark and whitespace, because the parser rejects text placed
		// before the XML declaration.
		String texto = StringUtils.stripStart(xml, "\uFEFF \t\r\n");
		if (StringUtils.isEmpty(texto)) {
			return null;
		}
		XMLStreamReader leitor = null;
		try {
			leitor = FABRICA_XML.createXMLStreamReader(new StringReader(texto));
			if (!proximoElemento(leitor)) {
				return null;
			}
			String raiz = leitor.getLocalName();
			MODELO_ME modeloNFe = null;
			for (TIPO_DOCUMENTO tipo : values()) {
				if (tipo.raizes.contains(raiz)) {
					// For these models the root is enough, so the first type in declaration order
					// that lists this root wins.
					if (!tipo.modelo.isNfe() && !tipo.modelo.isNfce()) {
						return tipo;
					}
					// The stream only moves forward, so the model is read once and reused for
					// every later type with the same root. For example, a nfeProc whose mod gives
					// NFC-e matches PROC_NFE (code 2) on the root but not the model, and the loop
					// then returns PROC_NFCE (code 18).
					if (modeloNFe == null) {
						modeloNFe = lerModeloNFe(leitor);
					}
					if (tipo.modelo == modeloNFe) {
						return tipo;
					}
				}
			}
			// Reached when no type lists the root, or when the model read for an NF-e/NFC-e root
			// is null or matches no candidate.
			return null;
		} catch (XMLStreamException e) {
			LOGGER.debug("Conteudo nao e um XML reconhecivel: " + e.getMessage());
			return null;
		} finally {
			fechar(leitor);
		}
	}

	/**
	 * Stops at the first mod or chNFe element after the root, whichever comes first.
	 * getElementText throws XMLStreamException if that element holds child elements, and the
	 * caller catches it.
	 */
	private static MODELO_ME lerModeloNFe(XMLStreamReader leitor) throws XMLStreamException {
		while (proximoElemento(leitor)) {
			if ("mod".equals(leitor.getLocalName())) {
				return MODELO_ME.fromString(leitor.getElementText());
			}
			if ("chNFe".equals(leitor.getLocalName())) {
				return new ChaveAcesso(leitor.getElementText()).getModelo();
			}
		}
		return null;
	}

	private static boolean proximoElemento(XMLStreamReader leitor) throws XMLStreamException {
		while (leitor.hasNext()) {
			// Skips every event that is not a start element, such as text, comments and end tags.
			if (leitor.next() == XMLStreamConstants.START_ELEMENT) {
				return true;
			}
		}
		return false;
	}

	private static void fechar(XMLStreamReader leitor) {
		if (leitor != null) {
			try {
				leitor.close();
			} catch (XMLStreamException e) {
				// A close failure is logged only at trace level, so it cannot replace the result
				// being returned.
				LOGGER.trace(e);
			}
		}
	}

	private static XMLInputFactory criarFabricaXml() {
		XMLInputFactory fabrica = XMLInputFactory.newFactory();
		// These settings apply to every reader created from the shared factory.
		fabrica.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		fabrica.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return fabrica;
	}
}
