/*
 * Contract for any document that exposes a unique key string.
 */
package br.com.zenmeren.model.dfe;

public interface IDFe {

    String getChaveUnica();
}
