/*
 * Migrates EHistoricoEntregaEvento records into CompartilhamentoEventoDFe through a
 * SincronizadorEHistoricoEntregaEvento created per task, using the generic default accept, which
 * takes every record, and the base's pack query.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.SincronizadorEHistoricoEntregaEvento;
import br.com.zenmeren.me.entidade.EHistoricoEntregaEvento;
import br.com.zenmeren.model.dfe.IEventoDFe;
import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;

import javax.persistence.EntityManagerFactory;

public class TaskEHistoricoEntregaEvento extends MigrationTaskGeneric<EHistoricoEntregaEvento, CompartilhamentoEventoDFe<? extends IEventoDFe>, SincronizadorEHistoricoEntregaEvento> {

  public TaskEHistoricoEntregaEvento(final EntityManagerFactory emanagerFactory) {
    super(emanagerFactory, EHistoricoEntregaEvento.class, new SincronizadorEHistoricoEntregaEvento());
  }

  public TaskEHistoricoEntregaEvento(final EntityManagerFactory emanagerFactory, final int packSize) {
    super(emanagerFactory, EHistoricoEntregaEvento.class, new SincronizadorEHistoricoEntregaEvento(), packSize);
  }

}
