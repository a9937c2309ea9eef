/*
 * Converts delivery-history event entities into per-model event sharing records, writes them as a
 * model prefix plus JSON and parses that text back, and applies parsed records through the event
 * sharing business object. converter and desserializar both choose among the NFe, CTe, NFCe and
 * MDFe event classes. processar wraps the business call in a lock on a key derived from the record
 * and in a transaction that is flushed before success is reported.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NCompartilhamentoEventoDFeSinc;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.EHistoricoEntregaEvento;
import br.com.zenmeren.model.dfe.IEventoDFe;
import br.com.zenmeren.model.entidades.cte.CompartilhamentoEventoCTe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;
import br.com.zenmeren.model.entidades.mdfe.CompartilhamentoEventoMDFe;
import br.com.zenmeren.model.entidades.nfce.CompartilhamentoEventoNFCe;
import br.com.zenmeren.model.entidades.nfe.CompartilhamentoEventoNFe;

import java.io.IOException;

import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

public class SincronizadorEHistoricoEntregaEvento extends AbstractSincronizadorDFe<EHistoricoEntregaEvento, CompartilhamentoEventoDFe<? extends IEventoDFe>> {
    private static final Logger LOG = Logger.getLogger(SincronizadorEHistoricoEntregaEvento.class);

    /**
     * The business object is fetched from the factory on each call.
     */
    private NCompartilhamentoEventoDFeSinc getNegocio() {
        return FactoryUtil.getFactory().get(NCompartilhamentoEventoDFeSinc.class);
    }

    @Override
    public CompartilhamentoEventoDFe<?> converter(EHistoricoEntregaEvento source) {
        LOG.debug("Convertendo um historico de entrega de evento para um CompartilhamentoEventoDFe...");
        // A model that matches no case returns null.
        switch (source.getModelo()) {
            case NFE:
                return mapper.map(source, CompartilhamentoEventoNFe.class);
            case CTE:
                return mapper.map(source, CompartilhamentoEventoCTe.class);
            case NFCE:
                return mapper.map(source, CompartilhamentoEventoNFCe.class);
            case MDFE:
                return mapper.map(source, CompartilhamentoEventoMDFe.class);
            default:
                return null;
        }
    }

    @Override
    public String transform(EHistoricoEntregaEvento historicoEntrega) throws Exception {
        LOG.trace("serializando historicoEntregaEvento em Json");
        // Prefixing the model lets desserializar pick the concrete event class from the text.
        return getPrefixModelo(historicoEntrega.getModelo()) + super.transform(historicoEntrega);
    }

    @Override
    public CompartilhamentoEventoDFe<?> desserializar(String data) throws IOException {
        // Only the first "=>" splits: "CTE=>{...}" gives model "CTE" and JSON "{...}"; text
        // without the separator is taken whole as the model name, with empty JSON.
        String modelo = StringUtils.substringBefore(data, "=>");
        String jsonContent = StringUtils.substringAfter(data, "=>");
        switch (MODELO_ME.fromName(modelo)) {
            case NFE:
                return jMapper.readValue(jsonContent, CompartilhamentoEventoNFe.class);
            case CTE:
                return jMapper.readValue(jsonContent, CompartilhamentoEventoCTe.class);
            case NFCE:
                return jMapper.readValue(jsonContent, CompartilhamentoEventoNFCe.class);
            case MDFE:
                return jMapper.readValue(jsonContent, CompartilhamentoEventoMDFe.class);
            default:
                throw new IllegalArgumentException("Formato de mensagem invalido. Formato deve ser '(NFE|NFCE|CTE|MDFE)=>json'");
        }
    }

    @Override
    public CompartilhamentoEventoDFe processar(SyncContext context, CompartilhamentoEventoDFe comp) throws Exception {
        LOG.trace("Processando CompartilhamentoEventoDFe vindo de EHistoricoEntregaEvento");
        String lockKey = obtemChaveUnicaLock(comp);
        boolean sucesso = false;
        // Locking happens before the try, so unlock runs only after a lock was acquired.
        lockManager.lock(lockKey);
        EntityTransaction transaction = null;
        try {
            transaction = beginTransaction(context.emanager);
            CompartilhamentoEventoDFe result = getNegocio().processar(new SyncContext(context, comp.getData()), comp);
            // Flush sends pending writes inside the try, so database errors surface here and leave
            // sucesso false for closeTransaction.
            context.emanager.flush();
            sucesso = true;
            return result;
        } catch (Exception e) {
            // The exception is logged at debug level and rethrown unchanged, so the finally block
            // still closes the transaction and releases the lock.
            LOG.debug(e);
            throw e;
        } finally {
            closeTransaction(transaction, sucesso);
            lockManager.unlock(lockKey);
        }
    }
}
