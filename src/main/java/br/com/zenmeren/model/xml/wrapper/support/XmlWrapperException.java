/*
 * Unchecked exception for XML wrapper errors, so callers need no throws clause; the two-argument
 * form keeps the underlying cause.
 */
package br.com.zenmeren.model.xml.wrapper.support;

public class XmlWrapperException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XmlWrapperException(String mensagem) {
        super(mensagem);
    }

    public XmlWrapperException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
