/*
 * Binds MigrationTaskCFOP to DocumentoNFCe sources and NFCe documents by passing
 * DocumentoNFCe.class to the base; the second constructor also sets the pack size.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.model.entidades.nfce.DocumentoNFCe;
import br.com.zenmeren.model.entidades.nfce.NFCe;

import javax.persistence.EntityManagerFactory;

public class TaskCFOPNFCe extends MigrationTaskCFOP<DocumentoNFCe, NFCe> {

  public TaskCFOPNFCe(final EntityManagerFactory emanagerFactory) {
    super(emanagerFactory, DocumentoNFCe.class);
  }

  public TaskCFOPNFCe(final EntityManagerFactory emanagerFactory, final int packSize) {
    super(emanagerFactory, DocumentoNFCe.class, packSize);
  }

}
