/*
 * Reuses the parent's status-to-message selection unchanged, but overrides the hook so the mapped
 * value is the message description instead of its code.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.mensagem.Mensagem;

import java.io.Serializable;

public class CStatDescricaoRecebeConverter extends CStatCodigoRecebeConverter{

	public CStatDescricaoRecebeConverter(MODELO_ME modelo) {
		super(modelo);
	}
	
	@Override
	protected Serializable obtemDescricaoOuCodigo(Mensagem result) {
		return result.getDescricao();
	}
}
