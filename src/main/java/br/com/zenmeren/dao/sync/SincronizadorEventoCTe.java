package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NEventoDFeSinc;
import br.com.zenmeren.me.entidade.evento.EEventoCTe;
import br.com.zenmeren.model.entidades.cte.DocumentoEventoCTe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

/**
 * Classe de sincronizacao para processar documentos
 * de evento de CTe.
 *
 */
public class SincronizadorEventoCTe extends AbstractSincronizadorDFe<EEventoCTe, DocumentoEventoCTe> {

    private static final Logger LOG = Logger.getLogger(SincronizadorEventoCTe.class);

    /**
     * @return instancia de negocio de evento DFe
     */
    private NEventoDFeSinc getNegocio() {
        return FactoryUtil.getFactory().get(NEventoDFeSinc.class);
    }

    /**
     * Converte instancia de evento para o documento.
     *
     * @param source Evento
     * @return documento
     */
    @Override
    public DocumentoEventoCTe converter(EEventoCTe source) {
        DocumentoEventoCTe doc = mapper.map(source, DocumentoEventoCTe.class);
        // A null, empty or blank name is replaced by one built from the access key, e.g. key 123
        // gives PROC_EVENTO_123.xml.
        if (StringUtils.isBlank(doc.getNome())) {
            doc.setNome(String.format("PROC_EVENTO_%s.xml", doc.getChaveAcesso()));
        }
        return doc;
    }

    /**
     * Método para deserializar documentos de evento
     * para possibilitar o processamento desses documentos.
     *
     * @param data Json do documento de evento
     * @return Instancia de DocumentoEventoCTe
     */
    @Override
    public DocumentoEventoCTe desserializar(String data) throws IOException {
        // No model prefix is read here. The whole string is parsed as JSON, which matches
        // transform, since it adds no prefix.
        return jMapper.readValue(data, DocumentoEventoCTe.class);
    }

    @Override
    public DocumentoEventoCTe processar(SyncContext context, DocumentoEventoCTe doc) throws Exception {
        EntityManager emanager = context.emanager;
        LOG.trace("processando documentoDFe oriundo de EEventoCTe");
        String lockKey = obtemChaveUnicaLock(doc.getEventoDFe());
        boolean sucesso = false;
        // The lock is taken before the try, so a failed lock call never reaches unlock. Work on
        // the same event waits on the same key.
        lockManager.lock(lockKey);
        // iniciando uma nova transacao.
        EntityTransaction transaction = null;
        try {
            // If beginTransaction throws, transaction stays null and closeTransaction still runs
            // with sucesso false.
            transaction = beginTransaction(emanager);
            DocumentoEventoCTe result = (DocumentoEventoCTe) getNegocio().processar(context, doc);
            // Flushing inside the try makes database errors surface before sucesso is set, so
            // closeTransaction sees them as a failure.
            emanager.flush();
            sucesso = true;
            return result;
        } finally {
            closeTransaction(transaction, sucesso);
            // Unlocking after closeTransaction keeps the lock held through the commit or rollback.
            lockManager.unlock(lockKey);
        }
    }

    /**
     * Metodo que serializa o evento recebido
     *
     * @param source O evento
     * @return retorna a string serializada
     * @throws Exception durante a serialização
     */
    @Override
    public String transform(EEventoCTe source) throws Exception {
        LOG.trace("serializando EEventoCTe em Json");
        return super.transform(source);
    }
}
