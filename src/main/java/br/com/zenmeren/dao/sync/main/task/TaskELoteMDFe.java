/*
 * Defines the migration task that reads ELoteMDFe lots and hands them to a
 * SincronizadorELoteMDFeIteracaoSefazMDFe, whose target type is IteracaoSefazMDFe. The subclass
 * only adds a lot filter and the pack query; the rest comes from MigrationTaskGeneric.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorELoteMDFeIteracaoSefazMDFe;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.model.entidades.mdfe.IteracaoSefazMDFe;

import javax.persistence.EntityManagerFactory;

public class TaskELoteMDFe extends MigrationTaskGeneric<ELoteMDFe, IteracaoSefazMDFe, SincronizadorELoteMDFeIteracaoSefazMDFe> {

    public TaskELoteMDFe(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, ELoteMDFe.class, new SincronizadorELoteMDFeIteracaoSefazMDFe());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskELoteMDFe(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, ELoteMDFe.class, new SincronizadorELoteMDFeIteracaoSefazMDFe(), packSize);
    }

    /**
     * A lot is accepted only when getDataHoraProcessamento is non-null, so lots never processed
     * are skipped.
     */
    @Override
    public boolean accept(final ELoteMDFe source) {
        if (source.getDataHoraProcessamento() != null) {
            return true;
        }
        return false;
    }

    /**
     * The inner join drops lots with no listLoteMensagemEletronica entry; rows come newest id
     * first, strictly below :id, with %s as a String.format placeholder.
     */
    @Override
    public String getPackQueryTemplate() {
        return "select bean from %s bean join bean.listLoteMensagemEletronica " + "where bean.id < :id order by bean.id desc";
    }
}
