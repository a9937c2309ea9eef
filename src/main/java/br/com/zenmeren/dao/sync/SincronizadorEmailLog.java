/*
 * Converts e-mail sharing log entries into the sharing entity for their model and serializes them
 * with a model prefix. converter picks the concrete CompartilhamentoDFe subclass from the entry's
 * model and fills it with the inherited mapper. transform puts the prefix from getPrefixModelo in
 * front of the parent's serialized text.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.mail.entidade.ELogCompartilhamento;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoMDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoNFe;

import org.apache.log4j.Logger;

public class SincronizadorEmailLog extends AbstractSincronizadorCompartilhamentoDFe<ELogCompartilhamento> {

    private static final Logger LOG = Logger.getLogger(SincronizadorEmailLog.class);

    @Override
    public CompartilhamentoDFe converter(ELogCompartilhamento source) {
        MODELO_ME modelo = source.getModelo();
        CompartilhamentoDFe compartilhamentoDFe = null;

        // A null model, or one that is not NFe, NFCe, CTe or MDFe, leaves the result null, so
        // callers must handle a null return.
        if (modelo != null) {
            if (modelo.isNfe()) {
                compartilhamentoDFe = mapper.map(source, CompartilhamentoNFe.class);
            } else if (modelo.isNfce()) {
                compartilhamentoDFe = mapper.map(source, CompartilhamentoNFCe.class);
            } else if (modelo.isCte()) {
                compartilhamentoDFe = mapper.map(source, CompartilhamentoCTe.class);
            } else if (modelo.isMdfe()) {
                compartilhamentoDFe = mapper.map(source, CompartilhamentoMDFe.class);
            }
        }

        return compartilhamentoDFe;
    }

    @Override
    public String transform(ELogCompartilhamento compartilhamento) throws Exception {
        LOG.trace("serializando ELogCompartilhamento em Json");
        // The prefix is built from the same model that converter switches on and goes before the
        // parent's text.
        return getPrefixModelo(compartilhamento.getModelo()) + super.transform(compartilhamento);
    }

}
