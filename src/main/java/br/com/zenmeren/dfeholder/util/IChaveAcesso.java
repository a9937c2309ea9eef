package br.com.zenmeren.dfeholder.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

/** Chave de acesso de um DF-e; toString() devolve os 44 digitos, como getNoMask(). */
public interface IChaveAcesso {

	MODELO_ME getModelo();

	String getNoMask();
}
