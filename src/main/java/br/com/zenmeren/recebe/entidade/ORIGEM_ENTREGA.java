package br.com.zenmeren.recebe.entidade;

/** Quem fez a entrega do documento (MOTOR: a emissao). */
public enum ORIGEM_ENTREGA {

	MOTOR,
	RECEBE,
	ENVIO_FTP,
	ENTREGA_PERIFERICO
}
