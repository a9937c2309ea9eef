package br.com.zenmeren.model.xml.wrapper.dfe;

import br.com.zenmeren.model.xml.wrapper.cte.IXmlProcEventoCTe;
import br.com.zenmeren.model.xml.wrapper.mdfe.IXmlProcEventoMDFe;
import br.com.zenmeren.model.xml.wrapper.nfe.IXmlProcEventoNFe;

/**
 * procEventoNFe, procEventoCTe ou procEventoMDFe. A fabrica o entrega atras de um proxy da interface do modelo,
 * para que o ModelMapper encontre o TypeMap XmlProcEvento*Mapper.
 */
public class XmlProcEventoDFe implements IXmlProcEventoNFe, IXmlProcEventoCTe, IXmlProcEventoMDFe {

    private final String versao;
    private final XmlEventoDFe evento;
    private final XmlRetEventoDFe retEvento;

    public XmlProcEventoDFe(String versao, XmlEventoDFe evento, XmlRetEventoDFe retEvento) {
        this.versao = versao;
        this.evento = evento;
        this.retEvento = retEvento;
    }

    @Override
    public String getVersao() {
        return versao;
    }

    @Override
    public XmlEventoDFe getXmlEvento() {
        return evento;
    }

    @Override
    public XmlRetEventoDFe getXmlRetEvento() {
        return retEvento;
    }
}
