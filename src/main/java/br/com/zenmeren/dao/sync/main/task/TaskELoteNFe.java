/*
 * Defines the migration task that reads ELoteNFe lots and hands them to a
 * SincronizadorELotePojoIteracaoSefazDFe, whose target type is IteracaoSefazDFe. The subclass only
 * adds a lot filter and the pack query; the rest comes from MigrationTaskGeneric.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorELotePojoIteracaoSefazDFe;
import br.com.zenmeren.me.entidade.ELoteNFe;
import br.com.zenmeren.model.entidades.dfe.IteracaoSefazDFe;

import javax.persistence.EntityManagerFactory;

public class TaskELoteNFe extends MigrationTaskGeneric<ELoteNFe, IteracaoSefazDFe, SincronizadorELotePojoIteracaoSefazDFe> {

    public TaskELoteNFe(final EntityManagerFactory emanagerFactory) {
        super(emanagerFactory, ELoteNFe.class, new SincronizadorELotePojoIteracaoSefazDFe());
    }

    /**
     * packSize is passed through unchanged; the one-argument constructor leaves the pack size to
     * the superclass.
     */
    public TaskELoteNFe(final EntityManagerFactory emanagerFactory, final int packSize) {
        super(emanagerFactory, ELoteNFe.class, new SincronizadorELotePojoIteracaoSefazDFe(), packSize);
    }

    /**
     * A lot is accepted only when getDataHoraProcessamento is non-null, so lots never processed
     * are skipped.
     */
    @Override
    public boolean accept(final ELoteNFe source) {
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
