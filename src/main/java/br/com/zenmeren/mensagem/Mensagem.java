/*
 * Immutable pair of a status code and its text, with predicates that classify the code by fixed
 * lists and by a range.
 */
package br.com.zenmeren.mensagem;

import java.util.Arrays;

// cStat e xMotivo de um retorno da SEFAZ; criada por MensagemBuilder/MensagemFactory
public class Mensagem {

    private final Integer codigo;
    private final String descricao;

    /**
     * Package-private, so instances come only from classes in this package.
     */
    Mensagem(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isAutorizacaoHomologada() {
        return codigoEm(100, 150);
    }

    /**
     * 155 is also in the isEventoRegistrado list, so such a message satisfies both predicates.
     */
    public boolean isCancelamentoHomologado() {
        return codigoEm(101, 151, 155);
    }

    public boolean isUsoDenegado() {
        return codigoEm(110, 301, 302, 303);
    }

    public boolean isEventoRegistrado() {
        return codigoEm(134, 135, 136, 155);
    }

    /**
     * Any code from 200 up except the denial codes counts: 526 is a rejection, 301 is not, and 110
     * is neither.
     */
    public boolean isRejeicao() {
        return codigo != null && codigo >= 200 && !isUsoDenegado();
    }

    private boolean codigoEm(Integer... codigos) {
        return codigo != null && Arrays.asList(codigos).contains(codigo);
    }
}
