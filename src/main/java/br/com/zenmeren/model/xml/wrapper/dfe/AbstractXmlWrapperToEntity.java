package br.com.zenmeren.model.xml.wrapper.dfe;

import br.com.zenmeren.model.entidades.dfe.AutorizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;

import java.util.ArrayList;

/** Preenche na entidade os dados do XML que o ModelMapper nao copia. */
public abstract class AbstractXmlWrapperToEntity<E extends DFe, X extends IXmlDFe> {

    /** Um AutorizadoDFe por grupo autXML (CNPJ ou CPF autorizado a obter o XML). */
    public void preencherAutorizados(E dfe, X xml) {
        if (dfe == null || !(xml instanceof AbstractXmlDFe)) {
            return;
        }
        for (String documento : ((AbstractXmlDFe) xml).autorizados()) {
            if (dfe.getAutorizados() == null) {
                dfe.setAutorizados(new ArrayList<>());
            }
            AutorizadoDFe autorizado = new AutorizadoDFe();
            autorizado.setDocumento(documento);
            dfe.getAutorizados().add(autorizado);
        }
    }
}
