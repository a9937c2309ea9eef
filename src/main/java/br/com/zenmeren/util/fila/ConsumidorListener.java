package br.com.zenmeren.util.fila;

import br.com.zenmeren.util.fila.exception.ReenfileirarException;

import javax.jms.Message;

public interface ConsumidorListener {

    // true: mensagem consumida (commit); false ou ReenfileirarException: rollback e o broker entrega de novo
    boolean novaMensagem(String fila, Message message) throws ReenfileirarException;
}
