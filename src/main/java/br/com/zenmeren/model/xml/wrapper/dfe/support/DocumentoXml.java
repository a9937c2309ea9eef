package br.com.zenmeren.model.xml.wrapper.dfe.support;

import br.com.zenmeren.dfeholder.util.IDocumento;

/** CNPJ/CPF lido do XML (os leiautes SEFAZ ja trazem so os digitos). */
public class DocumentoXml implements IDocumento {

    private final String documento;

    public DocumentoXml(String documento) {
        this.documento = documento;
    }

    @Override
    public String getNoMask() {
        return documento;
    }

    @Override
    public String toString() {
        return documento;
    }
}
