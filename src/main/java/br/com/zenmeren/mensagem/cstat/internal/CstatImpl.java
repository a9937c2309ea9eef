/*
 * Immutable status-code holder built only by fromCodigo from an int, so getCodigo never returns
 * null.
 */
package br.com.zenmeren.mensagem.cstat.internal;

public final class CstatImpl {

    private final Integer codigo;

    private CstatImpl(Integer codigo) {
        this.codigo = codigo;
    }

    public static CstatImpl fromCodigo(int codigo) {
        return new CstatImpl(codigo);
    }

    public Integer getCodigo() {
        return codigo;
    }
}
