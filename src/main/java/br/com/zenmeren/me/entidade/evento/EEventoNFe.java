/*
 * Adds recipient, email and referenced-key columns to the shared event fields, and resolves both
 * the model and the referenced key from stored key strings.
 */
package br.com.zenmeren.me.entidade.evento;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.dfeholder.util.IDocumento;
import br.com.zenmeren.me.entidade.ModeloEntidadeAntigaUtils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Eventos antigos de NF-e, NFC-e e MDF-e: o modelo vem da chave de acesso. */
@Entity
@Table(name = "eventos_nfe")
public class EEventoNFe extends EEventoDFe {

    private String documentoDestinatario;

    @Column(columnDefinition = "text")
    private String emailDest;

    private String chaveAcessoRef;

    public MODELO_ME getModelo() {
        return modeloDaChave();
    }

    /**
     * The returned IDocumento strips every non-digit each time it is asked, so 12.345.678/0001-90
     * gives 12345678000190; a null column gives null.
     */
    public IDocumento getDestinatario() {
        final String documento = documentoDestinatario;
        return documento == null ? null : () -> documento.replaceAll("\\D", "");
    }

    public String getEmailDest() {
        return emailDest;
    }

    /**
     * Null when the referenced key is blank.
     */
    public ChaveAcesso getChaveAcessoRef() {
        return ModeloEntidadeAntigaUtils.getChaveAcesso(chaveAcessoRef);
    }
}
