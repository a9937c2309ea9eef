/*
 * Marker type for event-plus-response wrappers; it declares no methods.
 */
package br.com.zenmeren.model.xml.wrapper.dfe;

public interface IXmlProcEventoDFe {
}
