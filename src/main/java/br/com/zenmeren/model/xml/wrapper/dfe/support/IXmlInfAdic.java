/*
 * Additional-information group exposing its observation entries as a list.
 */
package br.com.zenmeren.model.xml.wrapper.dfe.support;

import java.util.List;

public interface IXmlInfAdic {

    List<IXmlObsCont> getObsCont();
}
