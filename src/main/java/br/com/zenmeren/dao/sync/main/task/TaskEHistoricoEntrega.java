/*
 * Migrates EHistoricoEntrega records into CompartilhamentoDFe through a
 * SincronizadorEHistoricoEntrega created per task, using MigrationTaskGeneric's default accept,
 * which takes every record, and the base's pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorEHistoricoEntrega;
import br.com.zenmeren.me.entidade.EHistoricoEntrega;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;

import javax.persistence.EntityManagerFactory;

public class TaskEHistoricoEntrega extends MigrationTaskGeneric<EHistoricoEntrega, CompartilhamentoDFe<? extends DFe>, SincronizadorEHistoricoEntrega> {

  public TaskEHistoricoEntrega(final EntityManagerFactory emanagerFactory) {
    super(emanagerFactory, EHistoricoEntrega.class, new SincronizadorEHistoricoEntrega());
  }

  public TaskEHistoricoEntrega(final EntityManagerFactory emanagerFactory, final int packSize) {
    super(emanagerFactory, EHistoricoEntrega.class, new SincronizadorEHistoricoEntrega(), packSize);
  }
  
}
