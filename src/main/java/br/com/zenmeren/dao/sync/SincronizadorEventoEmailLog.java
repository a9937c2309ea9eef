/*
 * Converts e-mail sharing log entries into per-model event sharing entities and serializes them
 * with a model prefix. converter maps the entry onto the CompartilhamentoEventoDFe subclass that
 * matches its model, using the inherited mapper. transform puts the prefix from getPrefixModelo in
 * front of the parent's serialized text.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.mail.entidade.ELogCompartilhamento;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoEventoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoEventoMDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoEventoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoEventoNFe;

import org.apache.log4j.Logger;

public class SincronizadorEventoEmailLog extends AbstractSincronizadorCompartilhamentoEventoDfe<ELogCompartilhamento> {

    private static final Logger LOG = Logger.getLogger(SincronizadorEventoEmailLog.class);

    public SincronizadorEventoEmailLog() {
        super();
    }

    @Override
    public CompartilhamentoEventoDFe converter(ELogCompartilhamento source) {
        MODELO_ME modelo = source.getModelo();
        CompartilhamentoEventoDFe compartilhamentoEventoDFe = null;

        // An absent model, or one outside NFe, NFCe, CTe and MDFe, gives null rather than an
        // exception, so the caller must check the result.
        if (modelo != null) {
            if (modelo.isNfe()) {
                compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoNFe.class);
            } else if (modelo.isNfce()) {
                compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoNFCe.class);
            } else if (modelo.isCte()) {
                compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoCTe.class);
            } else if (modelo.isMdfe()) {
                compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoMDFe.class);
            }
        }

        return compartilhamentoEventoDFe;
    }

    @Override
    public String transform(ELogCompartilhamento source) throws Exception {
        LOG.trace("serializando ELogCompartilhamento em Json");
        // The model is read straight from the log entry, the same source converter uses, so both
        // methods agree on the model.
        return getPrefixModelo(source.getModelo()) + super.transform(source);
    }

}
