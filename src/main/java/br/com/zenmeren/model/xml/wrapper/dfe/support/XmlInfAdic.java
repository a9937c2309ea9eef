/*
 * Lists the observation entries of a group whose entry tag differs by model; the caller passes
 * that tag to the constructor.
 */
package br.com.zenmeren.model.xml.wrapper.dfe.support;

import br.com.zenmeren.model.xml.wrapper.support.AbstractXmlWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** NF-e: infAdic/obsCont; CT-e: compl/ObsCont. */
public class XmlInfAdic extends AbstractXmlWrapper implements IXmlInfAdic {

    private final String tagObsCont;

    public XmlInfAdic(Element grupo, String tagObsCont) {
        super(grupo);
        this.tagObsCont = tagObsCont;
    }

    @Override
    public List<IXmlObsCont> getObsCont() {
        // A new list is built on each call. A null group or no matching direct child gives an
        // empty list.
        List<IXmlObsCont> result = new ArrayList<>();
        for (Element obs : filhos(raiz, tagObsCont)) {
            // A missing xCampo attribute gives an empty string, while a missing or blank xTexto
            // gives null.
            String campo = obs.getAttribute("xCampo");
            String valor = texto(obs, "xTexto");
            result.add(new IXmlObsCont() {
                @Override
                public String getXCampo() {
                    return campo;
                }

                @Override
                public String getXTexto() {
                    return valor;
                }
            });
        }
        return result;
    }
}
