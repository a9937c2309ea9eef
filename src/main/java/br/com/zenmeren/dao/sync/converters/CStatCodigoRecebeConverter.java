/*
 * A ModelMapper converter that maps a received record's document status to a status message. It
 * picks a Mensagem from MensagemBuilder for the configured model, then passes it to
 * obtemDescricaoOuCodigo. Here that hook returns the message code; subclasses can override it to
 * return another field of the same message.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_DOCUMENTO;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import java.io.Serializable;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class CStatCodigoRecebeConverter implements Converter<EMeRecebida, Serializable> {
	
	/**
	 * Model passed to every MensagemBuilder call, so the chosen message is specific to it. It is
	 * also checked with isNfe in the query-failure branch.
	 */
	private MODELO_ME modelo; 

	public CStatCodigoRecebeConverter(MODELO_ME modelo) {
		super();
		this.modelo = modelo;
	}

	/**
	 * Branches are tried in order, so a status that matches more than one check takes the first
	 * match. A null status and any unmatched case both get the uncatalogued-error message.
	 */
	@Override
	public Serializable convert(MappingContext<EMeRecebida, Serializable> context) {
		EMeRecebida dfeRecebido = context.getSource();
		STATUS_DOCUMENTO statusDoc = dfeRecebido.getStatusDocumento();
		Mensagem result;
		if(statusDoc==null) {
			result = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado(this.modelo);
		} else if(statusDoc.isAutorizado()) {
			result = MensagemBuilder.mensagemAutorizacaoHomologada(this.modelo);
		} else if(statusDoc.isCancelado()) {
			result = MensagemBuilder.mensagemCancelamentoHomologado(this.modelo);
		} else if(statusDoc.isDenegado()) {
			result = MensagemBuilder.mensagemRejeicaoUsoDenegado(this.modelo);
		} else if(statusDoc.isNaoEncontrado()) {
			result = MensagemBuilder.mensagemLoteNaoLocalizado(this.modelo);
		} else if(statusDoc.isFalhaConsulta() && modelo.isNfe()){ 
			result =  MensagemBuilder.mensagem(526, this.modelo);
		} else if(statusDoc.isRejeitado() && dfeRecebido.getCodStatRetConsSitDfe()!=null) {
			result = dfeRecebido.getCodStatRetConsSitDfe();
		} else {
			result = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado(this.modelo);  
		}
		return obtemDescricaoOuCodigo(result);
	}

	/**
	 * Hook that turns the selected Mensagem into the mapped value, returning its code. Subclasses
	 * override it to expose a different field.
	 */
	protected Serializable obtemDescricaoOuCodigo(Mensagem result) {
		return result.getCodigo();
	}
}
