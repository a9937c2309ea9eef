/*
 * Defines the migration task that reads EMeRecebida records and hands them to a
 * SincronizadorMeRecebida targeting DocumentoDFe. It adds only a filter and keeps the superclass
 * pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorMeRecebida;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;
import br.com.zenmeren.recebe.entidade.EMeRecebida;

import javax.persistence.EntityManagerFactory;

public class TaskMeRecebida extends MigrationTaskGeneric<EMeRecebida, DocumentoDFe<? extends DFe>, SincronizadorMeRecebida> {

    public TaskMeRecebida(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, EMeRecebida.class, new SincronizadorMeRecebida());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskMeRecebida(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, EMeRecebida.class, new SincronizadorMeRecebida(), packSize);
    }

    /**
     * A received record is accepted only when getDataHoraCriacao is non-null; records without a
     * creation timestamp are skipped.
     */
    @Override
    public boolean accept(final EMeRecebida source) {
        if (source.getDataHoraCriacao() != null) {
            return true;
        }
        return false;
    }
}
