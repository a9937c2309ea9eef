/*
 * Base for classes that turn a received SyncContext into a result of type D, with helpers that
 * open a resource-local transaction on an EntityManager and later end it.
 */
package org.utils.core.dao.sync.aop;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

public abstract class AbstractSincronizador<S, D> {

    public enum MODO_OPERACAO {
        SINCRONIZACAO("sincronizacao"),
        MIGRACAO("migracao");

        public final String profile;

        MODO_OPERACAO(String profile) {
            this.profile = profile;
        }
    }

    public abstract D processarMensagemRecebida(SyncContext context) throws Exception;

    protected EntityTransaction beginTransaction(EntityManager em) {
        EntityTransaction transaction = em.getTransaction();
        transaction.begin();
        return transaction;
    }

    /**
     * Does nothing for a null or inactive transaction, so it can be called from a finally block
     * after a commit or when begin never ran.
     */
    protected void closeTransaction(EntityTransaction transaction, boolean commit) {
        if (transaction != null && transaction.isActive()) {
            if (commit) {
                transaction.commit();
            } else {
                transaction.rollback();
            }
        }
    }
}
