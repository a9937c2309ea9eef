/*
 * A mutable pair of int counts, total and sucessos, set by the constructor and the setters; no
 * method derives or compares them.
 */
package br.com.zenmeren.dao.sync;

public class ResultadosPacoteMigracao {
	private int total;
	private int sucessos;

	public ResultadosPacoteMigracao(int total, int sucessos) {
		this.total = total;
		this.sucessos = sucessos;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSucessos() {
		return sucessos;
	}

	public void setSucessos(int sucessos) {
		this.sucessos = sucessos;
	}
}
