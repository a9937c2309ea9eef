/*
 * Turns integration records into per-model event sharing entities and serializes them with a model
 * prefix. Both methods read the model from the record's access key. converter maps the record onto
 * the matching CompartilhamentoEventoDFe subclass through the inherited mapper. transform puts the
 * prefix from getPrefixModelo before the parent's serialized text.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.dfe.noov.ENoovIntegracao;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.cfe.CompartilhamentoEventoCFe;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoEventoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoEventoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoEventoNFe;

import org.apache.log4j.Logger;

public class SincronizadorEventoNoovIntegracao extends AbstractSincronizadorCompartilhamentoEventoDfe<ENoovIntegracao> {

    private static final Logger LOG = Logger.getLogger(SincronizadorNoovIntegracao.class);

    public SincronizadorEventoNoovIntegracao() {
        super();
    }

    @Override
    public CompartilhamentoEventoDFe converter(ENoovIntegracao source) {
        // There is no null check, so the record must carry an access key with a model. CFe is
        // accepted here and MDFe is not, and any model outside NFe, NFCe, CTe and CFe returns
        // null.
        MODELO_ME modelo = source.getChaveAcesso().getModelo();
        CompartilhamentoEventoDFe compartilhamentoEventoDFe = null;

        if (modelo.isNfe()) {
            compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoNFe.class);
        } else if (modelo.isNfce()) {
            compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoNFCe.class);
        } else if (modelo.isCte()) {
            compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoCTe.class);
        } else if (modelo.isCfe()) {
            compartilhamentoEventoDFe = mapper.map(source, CompartilhamentoEventoCFe.class);
        }

        return compartilhamentoEventoDFe;
    }

    @Override
    public String transform(ENoovIntegracao noovIntegracao) throws Exception {
        LOG.trace("serializando ENoovIntegracao em Json");
        return getPrefixModelo(noovIntegracao.getChaveAcesso().getModelo()) + super.transform(noovIntegracao);
    }

}
