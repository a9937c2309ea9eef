/*
 * Defines the migration task that reads EEventoCTe events and hands them to a
 * SincronizadorEventoCTe targeting DocumentoEventoCTe. It only supplies the pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorEventoCTe;
import br.com.zenmeren.me.entidade.evento.EEventoCTe;
import br.com.zenmeren.model.entidades.cte.DocumentoEventoCTe;

import javax.persistence.EntityManagerFactory;

public class TaskEventoCTe extends MigrationTaskGeneric<EEventoCTe, DocumentoEventoCTe, SincronizadorEventoCTe> {

    public TaskEventoCTe(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, EEventoCTe.class, new SincronizadorEventoCTe());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskEventoCTe(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, EEventoCTe.class, new SincronizadorEventoCTe(), packSize);
    }

    /**
     * Both associations are left-join fetched, so events lacking either message are still read and
     * the messages load with the event in the same query; ids run downward below :id.
     */
    @Override
    public String getPackQueryTemplate() {
        return "select bean from %s bean left join fetch bean.mensagemEletronica " + "left join fetch bean.mensagemRecebida "
                        + "where bean.id < :id order by bean.id desc";
    }
}
