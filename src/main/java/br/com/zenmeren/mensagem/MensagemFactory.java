/*
 * Turns a CstatImpl into a Mensagem by handing its numeric code and the document model to
 * MensagemBuilder.
 */
package br.com.zenmeren.mensagem;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.mensagem.cstat.internal.CstatImpl;

public final class MensagemFactory {

    private MensagemFactory() {
    }

    public static Mensagem mensagem(CstatImpl cstat, MODELO_ME modelo) {
        return MensagemBuilder.mensagem(cstat.getCodigo(), modelo);
    }
}
