/*
 * Builds Mensagem values and fills in a missing description from a fixed table of standard texts
 * worded for the document model.
 */
package br.com.zenmeren.mensagem;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * TEXTOS is built with Map.of, which rejects null and duplicate keys when the class loads and
 * takes at most ten pairs, so more entries need Map.ofEntries.
 */
public final class MensagemBuilder {

    // xMotivo dos manuais da SEFAZ; %1$s = NF-e (tambem NFC-e), CT-e ou MDF-e, %2$s = seu artigo
    private static final Map<Integer, String> TEXTOS = Map.of(
            100, "Autorizado o uso d%2$s %1$s",
            101, "Cancelamento de %1$s homologado",
            106, "Lote não localizado",
            110, "Uso Denegado",
            132, "Encerramento de MDF-e homologado",
            135, "Evento registrado e vinculado a %1$s",
            526, "Rejeição: Consulta a uma Chave de Acesso muito antiga",
            999, "Rejeição: Erro não catalogado");

    private MensagemBuilder() {
    }

    // nunca null: sem codigo, todos os predicados sao falsos
    public static Mensagem mensagem(Integer codigo, MODELO_ME modelo) {
        // The text is null only when the code itself is null.
        return new Mensagem(codigo, codigo == null ? null : texto(codigo, modelo));
    }

    // null quando codigo e null; usa a descricao recebida quando houver
    public static Mensagem mensagem(Integer codigo, String descricao, MODELO_ME modelo) {
        if (codigo == null) {
            return null;
        }
        // Blank descriptions, not only null ones, fall back to the standard text.
        return new Mensagem(codigo, StringUtils.isNotBlank(descricao) ? descricao : texto(codigo, modelo));
    }

    public static Mensagem mensagemAutorizacaoHomologada(MODELO_ME modelo) {
        return mensagem(100, modelo);
    }

    public static Mensagem mensagemCancelamentoHomologado(MODELO_ME modelo) {
        return mensagem(101, modelo);
    }

    public static Mensagem mensagemRejeicaoUsoDenegado(MODELO_ME modelo) {
        return mensagem(110, modelo);
    }

    public static Mensagem mensagemLoteNaoLocalizado(MODELO_ME modelo) {
        return mensagem(106, modelo);
    }

    public static Mensagem mensagemRejeicaoErroNaoCatalogado(MODELO_ME modelo) {
        return mensagem(999, modelo);
    }

    private static String texto(Integer codigo, MODELO_ME modelo) {
        // Unlisted codes get a generic text that still shows the code.
        String texto = TEXTOS.getOrDefault(codigo, "Retorno da SEFAZ com cStat " + codigo);
        // Texts without placeholders ignore the extra format arguments. For example, code 100
        // gives Autorizado o uso do CT-e for CT-e, and Autorizado o uso da NF-e for a null model
        // or for NFC-e.
        if (modelo != null && modelo.isCte()) {
            return String.format(texto, "CT-e", "o");
        } else if (modelo != null && modelo.isMdfe()) {
            return String.format(texto, "MDF-e", "o");
        }
        return String.format(texto, "NF-e", "a");
    }
}
