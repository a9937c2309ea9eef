/*
 * Builds an SQL IN fragment from numbers: null elements are dropped and each value is printed via
 * longValue, so 2.9 becomes 2; a null collection gives the always-false fallback.
 */
package br.com.zenmeren.util;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

public final class Texto {

    private Texto() {
    }

    // "coluna IN (1, 2, 3)"; sem valores, um predicado sempre falso
    public static String criaExpressaoInParaQuerySql(String coluna, Collection<? extends Number> valores) {
        String lista = valores == null ? "" : valores.stream().filter(Objects::nonNull)
                .map(valor -> String.valueOf(valor.longValue())).collect(Collectors.joining(", "));
        return lista.isEmpty() ? "1 = 0" : coluna + " IN (" + lista + ")";
    }
}
