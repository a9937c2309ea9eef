/*
 * Synchronizes received documents of the NFe, NFCe, CTe and MDFe models. converter maps a received
 * message onto the document class for its model, and transform serializes it behind a model
 * prefix. desserializar turns a 'MODEL=>json' message back into a document, using a JSON mapper
 * set up for that model. processar stores the document inside a transaction, under a lock keyed on
 * its DFe. The four mappers are built once in the constructor and only read afterwards.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.negocio.NDocumentoDFeSinc;
import br.com.zenmeren.model.entidades.cte.ConteudoCustomizadoCTe;
import br.com.zenmeren.model.entidades.cte.DocumentoCTe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.model.entidades.mdfe.ConteudoCustomizadoMDFe;
import br.com.zenmeren.model.entidades.mdfe.DocumentoMDFe;
import br.com.zenmeren.model.entidades.nfce.ConteudoCustomizadoNFCe;
import br.com.zenmeren.model.entidades.nfce.DocumentoNFCe;
import br.com.zenmeren.model.entidades.nfe.ConteudoCustomizadoNFe;
import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.SyncContext;

/**
 * Classe de sincronizacao para processar documentos
 * recebidos.
 *
 */
public class SincronizadorMeRecebida extends AbstractSincronizadorDFe<EMeRecebida, DocumentoDFe<? extends DFe>> {

    private static final Logger LOG = Logger.getLogger(SincronizadorMeRecebida.class);

    /**
     * Mappers Json que desserializam cada modelo de documento,
     * mapeando ConteudoCustomizadoDFe para a classe concreta do modelo.
     */
    private ObjectMapper jMapperNFe;

    private ObjectMapper jMapperNFCe;

    private ObjectMapper jMapperMDFE;

    private ObjectMapper jMapperCTe;

    /**
     * Each mapper is a copy of the inherited jMapper plus one module that resolves the abstract
     * ConteudoCustomizadoDFe to the concrete class for its model. Because each one is a copy, the
     * shared jMapper itself never gets any of these mappings.
     */
    public SincronizadorMeRecebida() {
        super();

        // A new SimpleModule is created for each model before registering, so each copy holds only
        // its own type mapping.
        SimpleModule module = new SimpleModule("nfe");
        module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoNFe.class);
        this.jMapperNFe = jMapper.copy().registerModule(module);

        module = new SimpleModule("nfce");
        module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoNFCe.class);
        this.jMapperNFCe = jMapper.copy().registerModule(module);

        module = new SimpleModule("mdfe");
        module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoMDFe.class);
        this.jMapperMDFE = jMapper.copy().registerModule(module);

        module = new SimpleModule("cte");
        module.addAbstractTypeMapping(ConteudoCustomizadoDFe.class, ConteudoCustomizadoCTe.class);
        this.jMapperCTe = jMapper.copy().registerModule(module);

    }

    @Override
    public String transform(EMeRecebida meRecebida) throws Exception {
        LOG.trace("serializando mensagemRecebida em Json");
        return getPrefixModelo(meRecebida.getModelo()) + super.transform(meRecebida);
    }

    @Override
    public DocumentoDFe<? extends DFe> converter(EMeRecebida meRecebida) {
        LOG.trace("converendo mensagem recebida para documentoDFe");
        DocumentoDFe<? extends DFe> doc = null;
        // getModelo must be non-null. The checks run in the order NFe, CTe, NFCe, MDFe, and a
        // model outside these four leaves doc null.
        if (meRecebida.getModelo().isNfe()) {
            doc = mapper.map(meRecebida, DocumentoNFe.class);
        } else if (meRecebida.getModelo().isCte()) {
            doc = mapper.map(meRecebida, DocumentoCTe.class);
        } else if (meRecebida.getModelo().isNfce()) {
            doc = mapper.map(meRecebida, DocumentoNFCe.class);
        } else if (meRecebida.getModelo().isMdfe()) {
            doc = mapper.map(meRecebida, DocumentoMDFe.class);
        }
        return doc;
    }

    @Override
    public DocumentoDFe<? extends DFe> processar(SyncContext context, DocumentoDFe<? extends DFe> doc) throws Exception {
        EntityManager emanager = context.emanager;

        LOG.trace("processando documentoDFe oriundo de MeRecebida");
        // The key comes from doc.getDFe(), which must be non-null. The lock is taken outside the
        // try, so the finally block runs only after the lock has been acquired.
        String lockKey = super.obtemChaveUnicaLock(doc.getDFe());
        boolean sucesso = false;
        lockManager.lock(lockKey);
        // iniciando uma nova transacao.
        EntityTransaction transaction = null;
        try {
            transaction = beginTransaction(emanager);
            // The business layer receives a new SyncContext built from the current context and the
            // DFe's processing date, not the caller's context itself. The cast drops the wildcard
            // so that processar accepts the document.
            DocumentoDFe<? extends DFe> result = getNegocio().processar(new SyncContext(context, doc.getDFe().getDataProcessamento()), (DocumentoDFe<DFe>) doc);
            // Flushing before sucesso is set means flush errors make closeTransaction see a
            // failure.
            emanager.flush();
            sucesso = true;
            return result;
        } finally {
            // Closing before unlocking keeps the key held until the transaction has ended.
            closeTransaction(transaction, sucesso);
            lockManager.unlock(lockKey);
        }
    }

    /**
     * @return instancia de negocio DFe
     */
    private NDocumentoDFeSinc getNegocio() {
        return FactoryUtil.getFactory().get(NDocumentoDFeSinc.class);
    }

    /**
     * Método para deserializar documentos para possibilitar o processamento desses documentos.
     *
     * @param data mensagem no formato (NFE|NFCE|CTE|MDFE)=>json
     * @return Instancia de DocumentoDFe
     */
    @Override
    public DocumentoDFe<? extends DFe> desserializar(String data) throws IOException {
        // The message is split at the first '=>': 'CTE=>{...}' selects jMapperCTe and parses
        // '{...}' as DocumentoCTe, with any nested ConteudoCustomizadoDFe built as
        // ConteudoCustomizadoCTe. Without a separator, the whole message is taken as the type and
        // usually hits the default.
        String type = StringUtils.substringBefore(data, "=>");
        String jsonContent = StringUtils.substringAfter(data, "=>");

        switch (type) {
            case "MDFE":
                return jMapperMDFE.readValue(jsonContent, DocumentoMDFe.class);
            case "NFCE":
                return jMapperNFCe.readValue(jsonContent, DocumentoNFCe.class);
            case "NFE":
                return jMapperNFe.readValue(jsonContent, DocumentoNFe.class);
            case "CTE":
                return jMapperCTe.readValue(jsonContent, DocumentoCTe.class);
            default:
                throw new IllegalArgumentException("Formato de mensagem invalido. Formato deve ser '(NFE|NFCE|CTE|MDFE)=>json'");
        }
    }
}
