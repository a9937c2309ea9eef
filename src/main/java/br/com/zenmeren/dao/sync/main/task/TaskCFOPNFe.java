/*
 * Binds MigrationTaskCFOP to DocumentoNFe sources and NFe documents by passing DocumentoNFe.class
 * to the base; the second constructor also sets the pack size.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.model.entidades.nfe.DocumentoNFe;
import br.com.zenmeren.model.entidades.nfe.NFe;

import javax.persistence.EntityManagerFactory;

public class TaskCFOPNFe extends MigrationTaskCFOP<DocumentoNFe, NFe> {

  public TaskCFOPNFe(final EntityManagerFactory emanagerFactory) {
    super(emanagerFactory, DocumentoNFe.class);
  }

  public TaskCFOPNFe(final EntityManagerFactory emanagerFactory, final int packSize) {
    super(emanagerFactory, DocumentoNFe.class, packSize);
  }

}
