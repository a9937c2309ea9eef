/*
 * Synchronizes NFe, NFCe and MDFe event documents. converter maps an incoming event onto the
 * document class for its model. transform serializes the event behind a model prefix, and
 * desserializar reads a 'MODEL=>json' message back into the matching document class. processar
 * holds a lock keyed on the document's event while it runs the business processing, flushes, and
 * closes the transaction.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NEventoDFeSinc;
import br.com.zenmeren.me.entidade.evento.EEventoNFe;
import br.com.zenmeren.model.entidades.cte.DocumentoEventoCTe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.mdfe.DocumentoEventoMDFe;
import br.com.zenmeren.model.entidades.nfce.DocumentoEventoNFCe;
import br.com.zenmeren.model.entidades.nfe.DocumentoEventoNFe;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

/**
 * Classe de sincronizacao para processar documentos
 * de evento de NFe, NFCe e MDFe.
 **/
public class SincronizadorEventoNFe extends AbstractSincronizadorDFe<EEventoNFe, DocumentoEventoDFe<? extends EventoDFe>> {

    private static final Logger LOG = Logger.getLogger(SincronizadorEventoNFe.class);

    /**
     * @return instancia de negocio de evento DFe
     */
    private NEventoDFeSinc getNegocioDFe() {
        return FactoryUtil.getFactory().get(NEventoDFeSinc.class);
    }

    /**
     * Converte instancia de evento para o documento.
     *
     * @param source Evento
     * @return documento
     */
    @Override
    public DocumentoEventoDFe<? extends EventoDFe> converter(EEventoNFe source) {
        DocumentoEventoDFe<? extends EventoDFe> doc = null;
        // The model must be non-null. A CTe model, or any other model, reaches the else branch and
        // returns null before a name is set.
        if (source.getModelo().isNfe()) {
            doc = mapper.map(source, DocumentoEventoNFe.class);

        } else if (source.getModelo().isNfce()) {
            doc = mapper.map(source, DocumentoEventoNFCe.class);
        } else if (source.getModelo().isMdfe()) {
            doc = mapper.map(source, DocumentoEventoMDFe.class);
        } else {
            return null;
        }

        // A document mapped without a name gets one from its access key: for example, key 123
        // gives PROC_EVENTO_123.xml.
        if (StringUtils.isBlank(doc.getNome())) {
            doc.setNome(String.format("PROC_EVENTO_%s.xml", doc.getChaveAcesso()));
        }
        return doc;
    }

    /**
     * Método para deserializar documentos de evento para possibilitar o processamento desses documentos.
     *
     * @param data mensagem no formato (NFE|NFCE|MDFE)=>json
     * @return Instancia de DocumentoEventoDFe
     */
    @Override
    public DocumentoEventoDFe<? extends EventoDFe> desserializar(String data) throws IOException {
        // The message is split at the first '=>': 'NFCE=>{...}' gives type NFCE and JSON '{...}'.
        // With no separator, the type is the whole message and the JSON is empty, so the switch
        // usually falls to the default. A null message makes the switch on a null string throw
        // NullPointerException.
        String type = StringUtils.substringBefore(data, "=>");
        String jsonContent = StringUtils.substringAfter(data, "=>");

        switch (type) {
            case "MDFE":
                return jMapper.readValue(jsonContent, DocumentoEventoMDFe.class);
            case "NFCE":
                return jMapper.readValue(jsonContent, DocumentoEventoNFCe.class);
            case "NFE":
                return jMapper.readValue(jsonContent, DocumentoEventoNFe.class);
            default:
                throw new IllegalArgumentException("Formato de mensagem invalido. Formato deve ser '(NFE|NFCE|MDFE)=>json'");
        }
    }

    @Override
    public DocumentoEventoDFe<? extends EventoDFe> processar(SyncContext context, DocumentoEventoDFe<? extends EventoDFe> doc) throws Exception {
        EntityManager emanager = context.emanager;

        LOG.trace("processando documentoDFe oriundo de EventoDFe");
        String lockKey = super.obtemChaveUnicaLock(doc.getEventoDFe());
        boolean sucesso = false;
        // The lock is taken before the try, so if lock itself fails the finally block never runs
        // and no unlock is attempted.
        lockManager.lock(lockKey);
        // iniciando uma nova transacao.
        EntityTransaction transaction = null;
        try {
            transaction = beginTransaction(emanager);
            // The type check runs inside the try, so a rejected document still goes through
            // closeTransaction with sucesso false, and the lock is still released.
            if (doc instanceof DocumentoEventoNFe ||
                    doc instanceof DocumentoEventoNFCe ||
                    doc instanceof DocumentoEventoCTe ||
                    doc instanceof DocumentoEventoMDFe) {
                DocumentoEventoDFe<? extends EventoDFe> result = getNegocioDFe().processar(context, doc);
                // Flushing before sucesso is set means errors raised by the flush count as a
                // failure when the transaction is closed.
                emanager.flush();
                sucesso = true;
                return result;
            } else {
                throw new IllegalArgumentException("Instancia de documento invalida para essa operacao");
            }
        } finally {
            // The transaction is closed before the lock is released, so the key stays held until
            // the outcome is settled. transaction is still null here if beginTransaction threw.
            closeTransaction(transaction, sucesso);
            lockManager.unlock(lockKey);
        }

    }

    /**
     * Metodo que serializa o evento recebido, prefixado pelo modelo
     *
     * @param source O evento
     * @return retorna a string serializada
     * @throws Exception durante a serialização
     */
    @Override
    public String transform(EEventoNFe source) throws Exception {
        LOG.trace("serializando eEventoNFe em Json");
        return getPrefixModelo(source.getModelo()) + super.transform(source);
    }


}
