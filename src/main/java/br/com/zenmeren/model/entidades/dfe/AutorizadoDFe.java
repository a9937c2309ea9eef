package br.com.zenmeren.model.entidades.dfe;

import javax.persistence.Embeddable;

/** Documento (CNPJ/CPF) autorizado a obter o XML do DFe. */
@Embeddable
public class AutorizadoDFe {

    private String documento;

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }
}
