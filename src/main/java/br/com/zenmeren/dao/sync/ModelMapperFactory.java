/*
 * Builds one shared ModelMapper that turns source objects, including the IXmlNFe, IXmlCTe and
 * IXmlMDFe wrappers, into model classes such as NFe, NFCe, CTe and MDFe. The private constructor
 * runs once, during class initialization. It registers the custom converters, adds the ECTeLoteCTe
 * mapping, switches the configuration to strict camel-case matching, and then adds every other
 * mapping. Four of the resulting XML type maps are kept in fields. Callers reach the singleton
 * through getInstance and then use getMapper or a type-map getter; this class adds nothing after
 * construction.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dao.sync.converter.StatusMEStatusDFEMapConverter;
import br.com.zenmeren.dao.sync.converters.FormaEntregaTipoCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.ModeloMeMapConverter;
import br.com.zenmeren.dao.sync.converters.OrigemEntregaOrigemCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusDFEMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntradaMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusEntregaStatusCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusEnvioEmailStatusCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.StatusLoteEnumMapConverter;
import br.com.zenmeren.dao.sync.converters.StatusMEStatusImpressaoMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoAmbienteMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoDocumentoEnumMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoEmissaoEnumMapConverter;
import br.com.zenmeren.dao.sync.converters.TipoOrigemOrigemCompartilhamentoConverter;
import br.com.zenmeren.dao.sync.converters.UFMapConverter;
import br.com.zenmeren.dao.sync.mappers.EAverbacaoCompartilhamentoCteMapper;
import br.com.zenmeren.dao.sync.mappers.ECTeLoteCTeDocumentoCTeMapper;
import br.com.zenmeren.dao.sync.mappers.EECanhotoCompartilhamentoEventoMdfeMapper;
import br.com.zenmeren.dao.sync.mappers.EECanhotoCompartilhamentoEventoNfeMapper;
import br.com.zenmeren.dao.sync.mappers.EEventoCTeDocumentoEventoCTeMapper;
import br.com.zenmeren.dao.sync.mappers.EEventoNFeDocumentoEventoMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.EEventoNFeDocumentoEventoNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.EEventoNFeDocumentoEventoNFeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoCTeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoEventoCTeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoEventoMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoEventoNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoEventoNFeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.EHistoricoEntregaCompartilhamentoNFeMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoCteMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoEventoCteMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoEventoMdfeMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoEventoNfceMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoEventoNfeMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoMdfeMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoNfceMapper;
import br.com.zenmeren.dao.sync.mappers.ELogCompartilhamentoCompartilhamentoNfeMapper;
import br.com.zenmeren.dao.sync.mappers.EMDFeLoteMDFeDocumentoMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.ENFeLoteNFePojoDocumentoNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.ENFeLoteNFePojoDocumentoNFeMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoCfeMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoCteMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoEventoCfeMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoEventoCteMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoEventoNfceMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoEventoNfeMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoNfceMapper;
import br.com.zenmeren.dao.sync.mappers.ENoovIntegracaoCompartilhamentoNfeMapper;
import br.com.zenmeren.dao.sync.mappers.MeRecebidaDocumentCTeMapper;
import br.com.zenmeren.dao.sync.mappers.MeRecebidaDocumentMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.MeRecebidaDocumentNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.MeRecebidaDocumentNFeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlCTeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlEventoCTeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlEventoMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlEventoNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlEventoNFeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlNFeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlProcEventoCTeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlProcEventoMDFeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlProcEventoNFCeMapper;
import br.com.zenmeren.dao.sync.mappers.XmlProcEventoNFeMapper;
import br.com.zenmeren.model.entidades.cte.CTe;
import br.com.zenmeren.model.entidades.mdfe.MDFe;
import br.com.zenmeren.model.entidades.nfce.NFCe;
import br.com.zenmeren.model.entidades.nfe.NFe;
import br.com.zenmeren.model.xml.wrapper.cte.IXmlCTe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlMDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlNFe;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeMap;
import org.modelmapper.convention.MatchingStrategies;
import org.modelmapper.convention.NameTokenizers;

/**
 * Final with a private constructor, so the static instance is the only one; every field is final
 * and is set during construction.
 */
public final class ModelMapperFactory {
	/**
	 * Instance initializers run before the constructor body, so this mapper already exists when
	 * the constructor starts registering on it. The four type maps below are created by this same
	 * mapper.
	 */
	private final ModelMapper mapper = new ModelMapper();
	/**
	 * Built eagerly while the class initializes. The JVM runs that once and makes other threads
	 * wait, so getInstance never hands out a partly configured factory. A runtime exception from
	 * any converter or mapping registered in the constructor surfaces as
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final ModelMapperFactory instance = new ModelMapperFactory();
	/**
	 * Kept from the value addMappings returns, so callers can map with this exact pair's rules.
	 */
	private final TypeMap<IXmlNFe, NFe> xmlNfeTypeMapper;
	private final TypeMap<IXmlCTe, CTe> xmlCteTypeMapper;
	/**
	 * Same source type as xmlNfeTypeMapper. ModelMapper keys type maps by source and destination
	 * type, so the two maps coexist and the destination class picks which one applies.
	 */
	private final TypeMap<IXmlNFe, NFCe> xmlNfceTypeMapper;
	private final TypeMap<IXmlMDFe, MDFe> xmlMdfeTypeMapper;

	/**
	 * The only place rules are registered. Order matters in one spot: the ECTeLoteCTe mapping goes
	 * in before the matching strategy and tokenizers change.
	 */
	private ModelMapperFactory() {
		//
		// Converters
		//
		mapper.addConverter(new UFMapConverter());
		// Converters live in the configuration, not in a single type map. ModelMapper can use each
		// one for any property whose source and destination types it supports, in every mapping
		// registered below.
		mapper.addConverter(new StatusDFEMapConverter());
		mapper.addConverter(new ModeloMeMapConverter());
		mapper.addConverter(new TipoAmbienteMapConverter());
		mapper.addConverter(new StatusEntradaMapConverter());
		mapper.addConverter(new TipoDocumentoEnumMapConverter());
		mapper.addConverter(new TipoEmissaoEnumMapConverter());
		mapper.addConverter(new StatusLoteEnumMapConverter());
		mapper.addConverter(new StatusMEStatusDFEMapConverter());
		mapper.addConverter(new StatusMEStatusImpressaoMapConverter());
		mapper.addConverter(new OrigemEntregaOrigemCompartilhamentoConverter());
		mapper.addConverter(new StatusEntregaStatusCompartilhamentoConverter());
		mapper.addConverter(new StatusEnvioEmailStatusCompartilhamentoConverter());
		mapper.addConverter(new TipoOrigemOrigemCompartilhamentoConverter());
		mapper.addConverter(new FormaEntregaTipoCompartilhamentoConverter());

		//
		// Global config
		//
		mapper.addMappings(new ECTeLoteCTeDocumentoCTeMapper());
		// From here on, implicit matching is STRICT with camel-case tokens on both sides. A
		// destination chaveAcesso, split into chave and acesso, matches a source chaveAcesso but
		// not a nested doc.chaveAcesso, whose extra doc token stays unmatched. The ECTeLoteCTe
		// type map just above was already built under the default settings, so moving that line
		// below this call can change what it maps implicitly.
		mapper.getConfiguration()
				.setMatchingStrategy(MatchingStrategies.STRICT)
				.setSourceNameTokenizer(NameTokenizers.CAMEL_CASE)
				.setDestinationNameTokenizer(NameTokenizers.CAMEL_CASE);

		//
		// Compartilhamento
		//
		mapper.addMappings(new MeRecebidaDocumentNFeMapper());
		// Each addMappings call builds its type map right away under the strict settings.
		// Properties the mapper class leaves out are filled only by exact token matches.
		mapper.addMappings(new MeRecebidaDocumentNFCeMapper());
		mapper.addMappings(new MeRecebidaDocumentCTeMapper());
		mapper.addMappings(new MeRecebidaDocumentMDFeMapper());

		mapper.addMappings(new ENFeLoteNFePojoDocumentoNFeMapper());

		mapper.addMappings(new ENFeLoteNFePojoDocumentoNFCeMapper());

		mapper.addMappings(new EEventoCTeDocumentoEventoCTeMapper());
		mapper.addMappings(new EEventoNFeDocumentoEventoNFeMapper());

		mapper.addMappings(new EEventoNFeDocumentoEventoNFCeMapper());

		mapper.addMappings(new EEventoNFeDocumentoEventoMDFeMapper());

		mapper.addMappings(new EMDFeLoteMDFeDocumentoMDFeMapper());

		//
		// XMLs
		//
		this.xmlNfeTypeMapper = mapper.addMappings(new XmlNFeMapper());
		// Unlike the other registrations, these results are kept: addMappings returns the created
		// TypeMap, which the getters below expose.
		this.xmlCteTypeMapper = mapper.addMappings(new XmlCTeMapper());
		this.xmlNfceTypeMapper = mapper.addMappings(new XmlNFCeMapper());
		this.xmlMdfeTypeMapper = mapper.addMappings(new XmlMDFeMapper());

		// Eventos
		mapper.addMappings(new XmlProcEventoNFeMapper());
		mapper.addMappings(new XmlProcEventoMDFeMapper());
		mapper.addMappings(new XmlProcEventoNFCeMapper());
		mapper.addMappings(new XmlProcEventoCTeMapper());
		mapper.addMappings(new XmlEventoNFeMapper());
		mapper.addMappings(new XmlEventoMDFeMapper());
		mapper.addMappings(new XmlEventoNFCeMapper());
		mapper.addMappings(new XmlEventoCTeMapper());

		//
		// Histórico de entrega
		//
		// NF-e, NFC-e, CT-e, MDF-e
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoNFeMapper());
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoNFCeMapper());
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoCTeMapper());
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoMDFeMapper());

		// Eventos
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoEventoNFeMapper());
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoEventoNFCeMapper());
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoEventoCTeMapper());
		mapper.addMappings(new EHistoricoEntregaCompartilhamentoEventoMDFeMapper());

		//
		// Log compartilhamento
		//
		// NF-e, NFC-e, CT-e, MDF-e
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoNfeMapper());
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoNfceMapper());
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoCteMapper());
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoMdfeMapper());

		// Eventos
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoEventoNfeMapper());
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoEventoNfceMapper());
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoEventoCteMapper());
		mapper.addMappings(new ELogCompartilhamentoCompartilhamentoEventoMdfeMapper());

		//
		// ENoovIntegracao
		//
		// CT-e, NF-e, NFC-e, CF-e
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoNfeMapper());
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoNfceMapper());
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoCteMapper());
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoCfeMapper());

		// Eventos
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoEventoNfeMapper());
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoEventoNfceMapper());
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoEventoCteMapper());
		mapper.addMappings(new ENoovIntegracaoCompartilhamentoEventoCfeMapper());

		//
		// Canhoto
		//
		// Eventos
		mapper.addMappings(new EECanhotoCompartilhamentoEventoNfeMapper());
		mapper.addMappings(new EECanhotoCompartilhamentoEventoMdfeMapper());

		//
		// Averbacao
		//
		mapper.addMappings(new EAverbacaoCompartilhamentoCteMapper());
	}

	/**
	 * Never null, because the field is assigned during class initialization, before any caller can
	 * reach this method.
	 */
	public static ModelMapperFactory getInstance() {
		return instance;
	}

	/**
	 * Returns the shared instance itself, so a converter or mapping a caller adds to it also
	 * applies to every other caller of this factory.
	 */
	public ModelMapper getMapper() {
		return mapper;
	}

	/**
	 * Calling map on this TypeMap applies only the IXmlNFe-to-NFe rules, without ModelMapper
	 * looking the pair up by destination class.
	 */
	public TypeMap<IXmlNFe, NFe> getXmlNfeTypeMapper() {
		return xmlNfeTypeMapper;
	}

	/**
	 * Applies only the IXmlCTe-to-CTe rules when mapped through directly.
	 */
	public TypeMap<IXmlCTe, CTe> getXmlCteTypeMapper() {
		return xmlCteTypeMapper;
	}

	/**
	 * Same source type as getXmlNfeTypeMapper, but it targets NFCe.
	 */
	public TypeMap<IXmlNFe, NFCe> getXmlNfceTypeMapper() {
		return xmlNfceTypeMapper;
	}

	/**
	 * Applies only the IXmlMDFe-to-MDFe rules when mapped through directly.
	 */
	public TypeMap<IXmlMDFe, MDFe> getXmlMdfeTypeMapper() {
		return xmlMdfeTypeMapper;
	}
}
