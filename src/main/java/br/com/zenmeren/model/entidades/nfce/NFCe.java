/*
 * JPA entity for an NFCe in table nfce, built on AbstractNFe's shared columns and adding a QR code
 * string plus NFCe-specific child collections. Custom content and contributor observations cascade
 * on persist and merge and are serialized to JSON. Shares, documents and interactions have no
 * cascade and are hidden from JSON. The overrides of getModeloType and the custom-content
 * accessors let generic DFe code handle it.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.nfe.AbstractNFe;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@Entity
@Table(name = "nfce")
public class NFCe extends AbstractNFe {

    /**
     * Length 2000 lifts this column above the JPA default of 255 characters, so long QR code
     * strings fit.
     */
    @Column(length = 2000)
    private String qrcode;

    /**
     * Inverse side of a one-to-one owned by ConteudoCustomizadoNFCe's dfe field, so the child must
     * have its dfe set for the foreign key to be written; persist and merge cascade, removal does
     * not.
     */
    @OneToOne(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private ConteudoCustomizadoNFCe conteudoCustomizado;

    @OneToMany(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private List<ObservacaoContribuinteNFCe> observacoesContribuinte;

    /**
     * No cascade, so adding to this list persists nothing; rows must be saved through their own
     * entities.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "dfe")
    private List<CompartilhamentoNFCe> compartilhamentos;

    @JsonIgnore
    @OneToMany(mappedBy = "dfe")
    private List<DocumentoNFCe> documentos;

    @JsonIgnore
    @OneToMany(mappedBy = "dfe")
    private List<IteracaoSefazNFCe> iteracoes;

    /**
     * Constant NFCE, kept out of JSON because the class already implies it.
     */
    @Override
    @JsonIgnore
    public MODELO_ME getModeloType() {
        return MODELO_ME.NFCE;
    }

    @Override
    @JsonManagedReference
    public ConteudoCustomizadoNFCe getConteudoCustomizado() {
        return conteudoCustomizado;
    }

    @Override
    @JsonManagedReference
    @JsonDeserialize(as = ConteudoCustomizadoNFCe.class)
    public void setConteudoCustomizado(ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado) {
        this.conteudoCustomizado = (ConteudoCustomizadoNFCe) conteudoCustomizado;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public List<ObservacaoContribuinteNFCe> getObservacoesContribuinte() {
        return observacoesContribuinte;
    }

    public void setObservacoesContribuinte(List<ObservacaoContribuinteNFCe> observacoesContribuinte) {
        this.observacoesContribuinte = observacoesContribuinte;
    }

    public List<CompartilhamentoNFCe> getCompartilhamentos() {
        return compartilhamentos;
    }

    public void setCompartilhamentos(List<CompartilhamentoNFCe> compartilhamentos) {
        this.compartilhamentos = compartilhamentos;
    }

    public List<DocumentoNFCe> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(List<DocumentoNFCe> documentos) {
        this.documentos = documentos;
    }

    public List<IteracaoSefazNFCe> getIteracoes() {
        return iteracoes;
    }

    public void setIteracoes(List<IteracaoSefazNFCe> iteracoes) {
        this.iteracoes = iteracoes;
    }
}
