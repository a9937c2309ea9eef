/*
 * Turns integration records into per-model sharing entities and serializes them with a model
 * prefix. Both methods read the model from the record's access key.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dfe.noov.ENoovIntegracao;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.cfe.CompartilhamentoCFe;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoNFe;

import org.apache.log4j.Logger;

public class SincronizadorNoovIntegracao extends AbstractSincronizadorCompartilhamentoDFe<ENoovIntegracao> {

    private static final Logger LOG = Logger.getLogger(SincronizadorNoovIntegracao.class);

    @Override
    public CompartilhamentoDFe converter(ENoovIntegracao source) {
        // There is no null check, so the record needs an access key with a model. NFe, NFCe, CTe
        // and CFe map to their CompartilhamentoDFe subclass, while MDFe and any other model give
        // null.
        MODELO_ME modelo = source.getChaveAcesso().getModelo();
        CompartilhamentoDFe compartilhamentoDFe = null;

        if (modelo.isNfe()) {
            compartilhamentoDFe = mapper.map(source, CompartilhamentoNFe.class);
        } else if (modelo.isNfce()) {
            compartilhamentoDFe = mapper.map(source, CompartilhamentoNFCe.class);
        } else if (modelo.isCte()) {
            compartilhamentoDFe = mapper.map(source, CompartilhamentoCTe.class);
        } else if (modelo.isCfe()) {
            compartilhamentoDFe = mapper.map(source, CompartilhamentoCFe.class);
        }

        return compartilhamentoDFe;
    }

    @Override
    public String transform(ENoovIntegracao noovIntegracao) throws Exception {
        LOG.trace("serializando ENoovIntegracao em Json");
        // The prefix from getPrefixModelo goes before the parent's serialized text and is keyed on
        // the same model that converter uses.
        return getPrefixModelo(noovIntegracao.getChaveAcesso().getModelo()) + super.transform(noovIntegracao);
    }

}
