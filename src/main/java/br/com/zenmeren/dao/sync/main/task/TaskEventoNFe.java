/*
 * Defines the migration task that reads EEventoNFe events and hands them to a
 * SincronizadorEventoNFe targeting DocumentoEventoDFe. It only supplies the pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorEventoNFe;
import br.com.zenmeren.me.entidade.evento.EEventoNFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;

import javax.persistence.EntityManagerFactory;

public class TaskEventoNFe extends MigrationTaskGeneric<EEventoNFe, DocumentoEventoDFe<? extends EventoDFe>, SincronizadorEventoNFe> {

    public TaskEventoNFe(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, EEventoNFe.class, new SincronizadorEventoNFe());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskEventoNFe(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, EEventoNFe.class, new SincronizadorEventoNFe(), packSize);
    }

    /**
     * Both associations are left-join fetched, so events lacking either message are still read and
     * both messages load with the event in one query; ids run downward, strictly below :id.
     */
    @Override
    public String getPackQueryTemplate() {
        return "select bean from %s bean left join fetch bean.mensagemEletronica " + "left join fetch bean.mensagemRecebida "
                        + "where bean.id < :id order by bean.id desc";
    }
}
