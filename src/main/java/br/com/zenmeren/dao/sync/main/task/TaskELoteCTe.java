/*
 * Migrates ELoteCTe lots into IteracaoSefazCTe through SincronizadorELoteCTeIteracaoSefazCTe. It
 * skips lots not yet processed and pages through lots that have messages, newest id first.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dao.sync.SincronizadorELoteCTeIteracaoSefazCTe;
import br.com.zenmeren.model.entidades.cte.IteracaoSefazCTe;

import javax.persistence.EntityManagerFactory;

public class TaskELoteCTe extends MigrationTaskGeneric<ELoteCTe, IteracaoSefazCTe, SincronizadorELoteCTeIteracaoSefazCTe> {

  public TaskELoteCTe(final EntityManagerFactory emanagerFactory) {
    super(emanagerFactory, ELoteCTe.class, new SincronizadorELoteCTeIteracaoSefazCTe());
  }

  public TaskELoteCTe(final EntityManagerFactory emanagerFactory, final int packSize) {
    super(emanagerFactory, ELoteCTe.class, new SincronizadorELoteCTeIteracaoSefazCTe(), packSize);
  }

  /**
   * Lots without a processing date are logged as ignored but still counted as migrated, and the
   * checkpoint moves past them.
   */
  @Override
  public boolean accept(final ELoteCTe source) {
    if (source.getDataHoraProcessamento() != null) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String getPackQueryTemplate() {
    // The join keeps only lots with at least one entry in listLoteMensagemEletronica; ids below
    // the checkpoint, highest first.
    return "select bean from %s bean join bean.listLoteMensagemEletronica where bean.id < :id order by bean.id desc";
  }

}
