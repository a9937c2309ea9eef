/*
 * Turns delivery-history entities into per-model sharing records, writes them as a model prefix
 * plus JSON and parses that text back, and applies parsed records inside a locked transaction.
 * converter and desserializar choose among the NFe, CTe, NFCe and MDFe sharing classes. processar
 * locks a key derived from the record, stores a document of the matching model, passes the record
 * to the sharing business object, and flushes before reporting success to closeTransaction.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NCompartilhamentoDFeSinc;
import br.com.zenmeren.dao.sync.negocio.NDocumentoDFeSinc;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoCTe;
import br.com.zenmeren.model.entidades.cte.DocumentoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoMDFe;
import br.com.zenmeren.model.entidades.mdfe.DocumentoMDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoNFCe;
import br.com.zenmeren.model.entidades.nfce.DocumentoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoNFe;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;

import java.io.IOException;

import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorEHistoricoEntrega extends AbstractSincronizadorDFe<EHistoricoEntrega, CompartilhamentoDFe<? extends DFe>> {
    private static final Logger LOG = Logger.getLogger(SincronizadorEHistoricoEntrega.class);

    /**
     * Business objects are fetched from the factory on every call rather than held in fields.
     */
    private NDocumentoDFeSinc getNegocioDocumento() {
        return FactoryUtil.getFactory().get(NDocumentoDFeSinc.class);
    }

    private NCompartilhamentoDFeSinc getNegocio() {
        return FactoryUtil.getFactory().get(NCompartilhamentoDFeSinc.class);
    }

    @Override
    public CompartilhamentoDFe converter(EHistoricoEntrega source) {
        LOG.trace("Convertendo um histórico de entrega para um Compartilhamento...");
        // The source entity's model chooses the target class; a model outside the four cases
        // yields null rather than an exception.
        switch (source.getModelo()) {
            case NFE:
                return mapper.map(source, CompartilhamentoNFe.class);
            case CTE:
                return mapper.map(source, CompartilhamentoCTe.class);
            case NFCE:
                return mapper.map(source, CompartilhamentoNFCe.class);
            case MDFE:
                return mapper.map(source, CompartilhamentoMDFe.class);
            default:
                return null;
        }
    }

    @Override
    public String transform(EHistoricoEntrega historicoEntrega) throws Exception {
        LOG.trace("serializando historicoEntrega em Json");
        // The model prefix goes in front of the parent's serialized form so that desserializar can
        // recover the concrete class from the text alone.
        return getPrefixModelo(historicoEntrega.getModelo()) + super.transform(historicoEntrega);
    }

    @Override
    public CompartilhamentoDFe desserializar(final String data) throws IOException {
        // Splitting happens at the first "=>": for "NFE=>{...}" the model is "NFE" and the JSON is
        // "{...}"; with no separator the whole string becomes the model name and the JSON is
        // empty.
        String modelo = StringUtils.substringBefore(data, "=>");
        String jsonContent = StringUtils.substringAfter(data, "=>");
        switch (MODELO_ME.fromName(modelo)) {
            case NFE:
                return jMapper.readValue(jsonContent, CompartilhamentoNFe.class);
            case CTE:
                return jMapper.readValue(jsonContent, CompartilhamentoCTe.class);
            case NFCE:
                return jMapper.readValue(jsonContent, CompartilhamentoNFCe.class);
            case MDFE:
                return jMapper.readValue(jsonContent, CompartilhamentoMDFe.class);
            default:
                throw new IllegalArgumentException("Formato de mensagem invalido. Formato deve ser '(NFE|NFCE|CTE|MDFE)=>json'");
        }
    }

    @Override
    public CompartilhamentoDFe processar(SyncContext context, CompartilhamentoDFe comp) throws Exception {
        LOG.trace("Processando CompartilhamentoDFe vindo de EHistoricoEntrega");
        // The lock is taken before the try block, so the unlock in finally runs only after lock
        // has returned.
        String lockKey = obtemChaveUnicaLock(comp);
        boolean sucesso = false;
        lockManager.lock(lockKey);
        EntityTransaction transaction = null;
        try {
            transaction = beginTransaction(context.emanager);
            // The document is processed before the sharing record, inside the transaction begun
            // above.
            inserirDocumentoOuApenasDFe(context, comp);
            CompartilhamentoDFe<? extends DFe> result = getNegocio().processar(new SyncContext(context, comp.getData()), comp);
            // Flushing pushes pending writes to the database while still inside the try, so a
            // write failure throws before sucesso is set and closeTransaction receives false.
            context.emanager.flush();
            sucesso = true;
            return result;
        } finally {
            closeTransaction(transaction, sucesso);
            lockManager.unlock(lockKey);
        }
    }

    private void inserirDocumentoOuApenasDFe(SyncContext context, CompartilhamentoDFe compartilhamento) {
        DocumentoDFe documentoDFe = getDocImpl(compartilhamento);
        // A model with no document class skips this step, and the sharing record is still
        // processed.
        if (documentoDFe == null) return;
        // The document takes the DFe's own id, and the other fields are copied from the sharing
        // record or its DFe, so getDFe() must be non-null here.
        documentoDFe.setId(compartilhamento.getDFe().getId());
        documentoDFe.setDFe(compartilhamento.getDFe());
        documentoDFe.setChaveAcesso(compartilhamento.getChaveAcesso());
        documentoDFe.setTipoAmbiente(compartilhamento.getTipoAmbiente());
        documentoDFe.setTipoEmissao(compartilhamento.getDFe().getTipoEmissao());

        getNegocioDocumento().processar(new SyncContext(context, compartilhamento.getData()), documentoDFe);
    }

    private DocumentoDFe getDocImpl(CompartilhamentoDFe compartilhamento) {
        // The model is read from the attached DFe, not from the sharing record, and each case
        // returns a new empty document for the caller to fill.
        switch (compartilhamento.getDFe().getModeloType()) {
            case NFE:
                return new DocumentoNFe();
            case CTE:
                return new DocumentoCTe();
            case NFCE:
                return new DocumentoNFCe();
            case MDFE:
                return new DocumentoMDFe();
            default:
                return null;
        }
    }
}
