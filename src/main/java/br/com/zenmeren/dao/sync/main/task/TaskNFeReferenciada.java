/*
 * Binds MigrationTaskNFeReferenciada to DocumentoNFe and supplies its pack query. Unlike the other
 * tasks, this one walks ids upward.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;

import javax.persistence.EntityManagerFactory;

public class TaskNFeReferenciada extends MigrationTaskNFeReferenciada {

    public TaskNFeReferenciada(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, DocumentoNFe.class);
    }

    public TaskNFeReferenciada(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, DocumentoNFe.class, packSize);
    }

    /**
     * Reads ids strictly above :id in ascending order, join-fetching dfe so documents without one
     * are excluded.
     */
    @Override
    public String getPackQueryTemplate() {
        return "select bean from %s bean join fetch bean.dfe where " + "bean.id > :id order by bean.id asc";
    }
}
