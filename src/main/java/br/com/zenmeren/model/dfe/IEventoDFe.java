/*
 * Contract for events that expose a typed access key and an environment type.
 */
package br.com.zenmeren.model.dfe;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.IChaveAcesso;

public interface IEventoDFe {

    IChaveAcesso getChaveAcessoType();

    TIPO_AMBIENTE getTipoAmbienteType();
}
