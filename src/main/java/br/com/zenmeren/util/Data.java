/*
 * Subtracts whole months with Calendar in the default zone; a 31st minus one month clamps to that
 * month's last day.
 */
package br.com.zenmeren.util;

import java.util.Calendar;
import java.util.Date;

public final class Data {

    private Data() {
    }

    public static Date retornarDataSubtraidaMeses(Date data, int meses) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        calendario.add(Calendar.MONTH, -meses);
        return calendario.getTime();
    }
}
