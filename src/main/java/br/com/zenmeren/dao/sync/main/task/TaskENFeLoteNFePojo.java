/*
 * Defines the migration task that reads ENFeLoteNFePojo records and hands them to a
 * SincronizadorENFeLoteNFePojo targeting DocumentoDFe. It sets no filter of its own and only
 * supplies the pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorENFeLoteNFePojo;
import br.com.zenmeren.me.entidade.ENFeLoteNFePojo;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.EntityManagerFactory;

public class TaskENFeLoteNFePojo extends MigrationTaskGeneric<ENFeLoteNFePojo, DocumentoDFe<? extends DFe>, SincronizadorENFeLoteNFePojo> {

    public TaskENFeLoteNFePojo(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, ENFeLoteNFePojo.class, new SincronizadorENFeLoteNFePojo());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskENFeLoteNFePojo(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, ENFeLoteNFePojo.class, new SincronizadorENFeLoteNFePojo(), packSize);
    }

    /**
     * The inner join on mensagemEletronica leaves out records without that association; ids run
     * downward, each strictly below :id, newest first.
     */
    @Override
    public String getPackQueryTemplate() {
        return "select bean from %s bean join bean.mensagemEletronica " + "where bean.id < :id order by bean.id desc";
    }
}
