/*
 * Configures a ModelMapper PropertyMap that turns an NFe event entity into a DocumentoEventoMDFe
 * with its nested eventoDFe and origem. When ModelMapper runs configure, the skip calls first keep
 * implicit matching away from ids, versions and enum-typed setters; the map calls then bind each
 * remaining field to a source getter, a fixed value or a converter.
 */
package br.com.zenmeren.dao.sync.mappers;

import br.com.zenmeren.dao.sync.converters.DefaultIntegerMapConverter;
import br.com.zenmeren.dao.sync.converters.OrigemArquivoTipoOrigemMapConverter;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.TIPO_DOCUMENTO;
import br.com.zenmeren.me.entidade.evento.EEventoNFe;
import br.com.zenmeren.model.entidades.mdfe.DocumentoEventoMDFe;

import org.modelmapper.PropertyMap;

public class EEventoNFeDocumentoEventoMDFeMapper extends PropertyMap<EEventoNFe, DocumentoEventoMDFe> {

	@Override
	protected void configure() {
		// Given the NAO_RECEBIDO code; only the status mapping near the end passes through it.
		DefaultIntegerMapConverter statusDefaultConverter = new DefaultIntegerMapConverter(STATUS_ARQUIVO.NAO_RECEBIDO.getCodigo());

		// Left out of implicit matching; the numeric tipoAmbiente and the constant
		// tipoDocumentoType below carry these values.
		skip().setTipoAmbienteType(null);
		skip().setVersion(null);
		skip().setTipoDocumento(null);

		// The nested event's id is not taken from the source; only the outer document gets
		// source.getId().
		skip().getEventoDFe().setId(null);
		skip().getEventoDFe().setTipoEventoType(null);
		skip().getEventoDFe().setStatusArquivoType(null);
		skip().getEventoDFe().setVersion(null);
		skip().getEventoDFe().getOrigem().setUsuario(null);
		skip().getEventoDFe().getOrigem().setProtocolo(null);

		map().setId(source.getId());

		map().setChaveAcesso(source.getChaveAcessoString());

		map().setTipoAmbiente(source.getTpAmbInt());

		map().setDados(source.getXmlEvento());
		map().setDataCriacao(source.getDataHoraCriacao());
		map().setNome(source.getNomeArquivoEntrada());
		map().setTamanho(source.getTamanho());
		// Every result is tagged PROC_EVENTO_MDFE regardless of source content.
		map().setTipoDocumentoType(TIPO_DOCUMENTO.PROC_EVENTO_MDFE);
		map().setTipoEvento(source.getTipoEventoLong());

		// tipoEventoLong is written both to the document and to the nested event, as are
		// chaveAcessoString and tpAmbInt.
		map().getEventoDFe().setTipoEvento(source.getTipoEventoLong());
		map().getEventoDFe().setCodigoRetorno(source.getCStat().getCodigo());
		map().getEventoDFe().setDescricaoRetorno(source.getCStat().getDescricao());
		map().getEventoDFe().setDataEvento(source.getDhEvento());
		map().getEventoDFe().setTimezoneDataEvento(source.getTimezoneDataEvento());
		map().getEventoDFe().setDataRegistroEvento(source.getDhRegEvento());
		map().getEventoDFe().setTimezoneDataRegistroEvento(source.getTimezoneDataRegistroEvento());
		map().getEventoDFe().setDataTentativaEnvio(source.getDhTentativaEnvio());
		map().getEventoDFe().setDescricaoEvento(source.getDescricaoEvento());
		map().getEventoDFe().setChaveAcesso(source.getChaveAcessoString());
		map().getEventoDFe().setDocumentoAutor(source.getCnpjAutorString());

		// The two-argument form names the destination by its getter chain, here the nested lot id.
		map(source.getIdLote(), destination.getEventoDFe().getIdLote());

		// The same creation timestamp also fills the document's dataCriacao above.
		map().getEventoDFe().getOrigem().setDataCriacao(source.getDataHoraCriacao());

		map(source.getNProt(), destination.getEventoDFe().getProtocoloRegistro());
		map(source.getNProtStatusDFe(), destination.getEventoDFe().getProtocoloAutorizacao());

		// Origin type comes from OrigemArquivoTipoOrigemMapConverter rather than a direct copy.
		using(new OrigemArquivoTipoOrigemMapConverter()).map(source.getOrigemArquivo(), destination.getEventoDFe().getOrigem().getTipoType());

		map().getEventoDFe().getOrigem().setIdentificacao(source.getIdOrigem());
		map().getEventoDFe().setSequencial(source.getNumSeqEvento());
		using(statusDefaultConverter).map().getEventoDFe().setStatusArquivo(source.getStatusArquivoInt());
		map().getEventoDFe().setTipoAmbiente(source.getTpAmbInt());
		map().getEventoDFe().setUfRecepcao(source.getCodOrgaoInteiro());
		map().getEventoDFe().setVersao(source.getVersaoEventoString());
		map().getEventoDFe().setNoovStatus(source.getNoovStatusInt());
	}
}
