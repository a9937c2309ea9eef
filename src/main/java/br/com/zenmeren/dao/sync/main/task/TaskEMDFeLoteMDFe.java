/*
 * Defines the migration task that reads EMDFeLoteMDFe records and hands them to a
 * SincronizadorEMDFeLoteMDFe targeting DocumentoDFe. It sets no filter of its own and only
 * supplies the pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorEMDFeLoteMDFe;
import br.com.zenmeren.me.entidade.EMDFeLoteMDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.EntityManagerFactory;

public class TaskEMDFeLoteMDFe extends MigrationTaskGeneric<EMDFeLoteMDFe, DocumentoDFe<? extends DFe>, SincronizadorEMDFeLoteMDFe> {

    public TaskEMDFeLoteMDFe(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, EMDFeLoteMDFe.class, new SincronizadorEMDFeLoteMDFe());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskEMDFeLoteMDFe(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, EMDFeLoteMDFe.class, new SincronizadorEMDFeLoteMDFe(), packSize);
    }

    /**
     * The inner join on mensagemEletronica leaves out records without that association; ids run
     * downward, each strictly below :id.
     */
    @Override
    public String getPackQueryTemplate() {
        return "select bean from %s bean join bean.mensagemEletronica " + "where bean.id < :id order by bean.id desc";
    }
}
