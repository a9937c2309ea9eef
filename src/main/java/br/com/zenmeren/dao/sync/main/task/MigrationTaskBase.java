/*
 * Base for batch migration tasks that run as a Runnable. run repeatedly opens a fresh
 * EntityManager and lets the subclass executar process one pack. It adds that pack's successes to
 * total and closes the manager. The loop stops once a pack reports zero records, and then
 * posProcessamento runs once. getNextPack builds the pack query from the overridable template and
 * caps it at packSize rows.
 */
package br.com.zenmeren.dao.sync.main.task;

import br.com.zenmeren.dao.sync.ResultadosPacoteMigracao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public abstract class MigrationTaskBase implements Runnable {

	static final int PACK_SIZE = 100;

	/**
	 * Successes summed over every pack of every run call; it is never reset.
	 */
	private int total = 0;

	private boolean sucesso;

	protected final EntityManagerFactory emanagerFactory;

	private final int packSize;

	public MigrationTaskBase(EntityManagerFactory emanagerFactory, int packSize) {
		this.emanagerFactory = emanagerFactory;
		this.packSize = packSize;
	}

	public MigrationTaskBase(EntityManagerFactory emanagerFactory) {
		this(emanagerFactory, PACK_SIZE);
	}

	protected <T> T getSingle(EntityManager emanager, Class<T> clazz, Long id) {
		return emanager.find(clazz, id);
	}

	/**
	 * The template's %s becomes the entity's simple name and :id is bound to id. With the default
	 * template this selects rows with smaller ids in descending order, up to packSize of them.
	 */
	protected <T> List<T> getNextPack(EntityManager emanager, Class<T> clazz, Long id) {
		String sQuery = String.format(getPackQueryTemplate(), clazz.getSimpleName());
		Query query = emanager.createQuery(sQuery);
		// Hibernate loads these entities read-only, so changes made to them are not flushed back.
		query.setHint("org.hibernate.readOnly", Boolean.TRUE);
		query.setParameter("id", id);
		query.setMaxResults(packSize);
		return query.getResultList();
	}

	public String getPackQueryTemplate() {
		return "select bean from %s bean where bean.id < :id order by id desc";
	}

	@Override
	public final void run() {
		int contador = 0;

		// Termination depends only on pack.getTotal(). A subclass that keeps reporting records,
		// even failed ones, keeps the loop going.
		do {
			EntityManager emanager = emanagerFactory.createEntityManager();

			try {
				ResultadosPacoteMigracao pack = executar(emanager);
				contador = pack.getTotal();
				total += pack.getSucessos();
			} finally {
				// Clearing detaches whatever the pack loaded before the manager is closed. The
				// isOpen check avoids closing a manager twice.
				emanager.clear();

				if (emanager.isOpen()) {
					emanager.close();
				}

			}

		} while (contador > 0);

		posProcessamento();
	}

	protected abstract ResultadosPacoteMigracao executar(EntityManager emanager);

	protected abstract void posProcessamento();

	public int getTotal() {
		return total;
	}

	protected final void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

	public boolean isSucesso() {
		return sucesso;
	}

}
