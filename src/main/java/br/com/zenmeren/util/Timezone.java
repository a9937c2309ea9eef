/*
 * Extracts the trailing offset of an ISO-like date-time after trimming the input; the pattern
 * needs a T before the offset, so a bare date yields null.
 */
package br.com.zenmeren.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Timezone {

    private static final Pattern FUSO = Pattern.compile("T.*?([+-]\\d{2}:\\d{2}|Z)$");

    private Timezone() {
    }

    // "2019-05-10T10:20:30-03:00" -> "-03:00"; "Z" -> "+00:00"; sem fuso (ou null) -> null
    public static String getTimezone(String dataHora) {
        Matcher matcher = dataHora == null ? null : FUSO.matcher(dataHora.trim());
        if (matcher == null || !matcher.find()) {
            return null;
        }
        return "Z".equals(matcher.group(1)) ? "+00:00" : matcher.group(1);
    }
}
