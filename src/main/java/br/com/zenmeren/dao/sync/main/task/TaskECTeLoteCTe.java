/*
 * Migrates ECTeLoteCTe records through a new SincronizadorECTeLoteCTe per task. It accepts every
 * record and changes only the query that selects each pack.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.dao.sync.SincronizadorECTeLoteCTe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoDFe;

import javax.persistence.EntityManagerFactory;

public class TaskECTeLoteCTe extends MigrationTaskGeneric<ECTeLoteCTe, DocumentoDFe<? extends DFe>, SincronizadorECTeLoteCTe> {

  public TaskECTeLoteCTe(final EntityManagerFactory emanagerFactory) {
    super(emanagerFactory, ECTeLoteCTe.class, new SincronizadorECTeLoteCTe());
  }

  public TaskECTeLoteCTe(final EntityManagerFactory emanagerFactory, final int packSize) {
    super(emanagerFactory, ECTeLoteCTe.class, new SincronizadorECTeLoteCTe(), packSize);
  }
  
  /**
   * The inner join keeps only lots that have a mensagemEletronica; ids strictly below the
   * checkpoint come highest first, which matches the Long.MAX_VALUE start in MigrationTaskGeneric.
   */
  @Override
  public String getPackQueryTemplate() {
    return "select bean from %s bean join bean.mensagemEletronica where bean.id < :id order by bean.id desc";
  }

}
