package br.com.zenmeren.dfeholder.enums;

/** De onde veio o XML do sistema antigo. */
public enum ORIGEM_ARQUIVO {

	/**
	 * No code is attached; each constant is identified only by its name.
	 */
	EMAIL,
	MANUAL,
	PDES,
	UP_PUBLICO,
	IMPORTACAO_PERIFERICO,
	DOWNLOAD_SEFAZ,
	IMPORTA_ME,
	EMISSAO_MOTOR,
	EMISSAO_PAINEL
}
