/*
 * JPA entity for an NFe in table nfe, adding logistics strings, two integer status columns and
 * NFe-only child collections to AbstractNFe's shared columns. Custom content, referenced NFes and
 * contributor observations cascade on persist and merge and are serialized. Shares, documents and
 * interactions are hidden from JSON and must be saved from their own side. The overrides of
 * getModeloType and the custom-content accessors let generic DFe code work with it.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@Entity
@Table(name = "nfe")
public class NFe extends AbstractNFe {

    /**
     * Plain text columns at the default length, with no checks in this class.
     */
    private String carga;
    private String crossDocking;
    private String embarque;
    private String rota;
    private String informacaoPedido;
    /**
     * Raw integer status codes; unlike ManifestoVigenteNFe, this class offers no enum conversion.
     */
    private Integer statusEcanhoto;
    private Integer statusVaccine;

    /**
     * Inverse side of a one-to-one owned by ConteudoCustomizadoNFe's dfe field. Persist and merge
     * cascade, but the child must have its dfe set for the foreign key to be written.
     */
    @OneToOne(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private ConteudoCustomizadoNFe conteudoCustomizado;

    /**
     * Mapped by NFeReferenciada.nfe, not dfe like the other collections; each element needs setNFe
     * called, or its foreign key stays null.
     */
    @OneToMany(mappedBy = "nfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private List<NFeReferenciada> nfesReferenciadas;

    /**
     * Same cascade and ownership rule, through ObservacaoContribuinteNFe's dfe field.
     */
    @OneToMany(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private List<ObservacaoContribuinteNFe> observacoesContribuinte;

    /**
     * No cascade and hidden from JSON, so adding to these lists persists nothing.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "dfe")
    private List<CompartilhamentoNFe> compartilhamentos;

    @JsonIgnore
    @OneToMany(mappedBy = "dfe")
    private List<DocumentoNFe> documentos;

    @JsonIgnore
    @OneToMany(mappedBy = "dfe")
    private List<IteracaoSefazNFe> iteracoes;

    /**
     * Constant NFE, not serialized because the entity type already implies it.
     */
    @Override
    @JsonIgnore
    public MODELO_ME getModeloType() {
        return MODELO_ME.NFE;
    }

    @Override
    @JsonManagedReference
    public ConteudoCustomizadoNFe getConteudoCustomizado() {
        return conteudoCustomizado;
    }

    /**
     * Throws ClassCastException when given another ConteudoCustomizadoDFe subclass such as
     * ConteudoCustomizadoNFCe; null is stored as is.
     */
    @Override
    @JsonManagedReference
    @JsonDeserialize(as = ConteudoCustomizadoNFe.class)
    public void setConteudoCustomizado(ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado) {
        this.conteudoCustomizado = (ConteudoCustomizadoNFe) conteudoCustomizado;
    }

    public String getCarga() {
        return carga;
    }

    public void setCarga(String carga) {
        this.carga = carga;
    }

    public String getCrossDocking() {
        return crossDocking;
    }

    public void setCrossDocking(String crossDocking) {
        this.crossDocking = crossDocking;
    }

    public String getEmbarque() {
        return embarque;
    }

    public void setEmbarque(String embarque) {
        this.embarque = embarque;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(String rota) {
        this.rota = rota;
    }

    public String getInformacaoPedido() {
        return informacaoPedido;
    }

    public void setInformacaoPedido(String informacaoPedido) {
        this.informacaoPedido = informacaoPedido;
    }

    public Integer getStatusEcanhoto() {
        return statusEcanhoto;
    }

    public void setStatusEcanhoto(Integer statusEcanhoto) {
        this.statusEcanhoto = statusEcanhoto;
    }

    public Integer getStatusVaccine() {
        return statusVaccine;
    }

    public void setStatusVaccine(Integer statusVaccine) {
        this.statusVaccine = statusVaccine;
    }

    public List<NFeReferenciada> getNfesReferenciadas() {
        return nfesReferenciadas;
    }

    /**
     * Replaces only the list reference; each element's nfe field is left untouched, so callers
     * must link the elements themselves.
     */
    public void setNfesReferenciadas(List<NFeReferenciada> nfesReferenciadas) {
        this.nfesReferenciadas = nfesReferenciadas;
    }

    public List<ObservacaoContribuinteNFe> getObservacoesContribuinte() {
        return observacoesContribuinte;
    }

    public void setObservacoesContribuinte(List<ObservacaoContribuinteNFe> observacoesContribuinte) {
        this.observacoesContribuinte = observacoesContribuinte;
    }

    public List<CompartilhamentoNFe> getCompartilhamentos() {
        return compartilhamentos;
    }

    public void setCompartilhamentos(List<CompartilhamentoNFe> compartilhamentos) {
        this.compartilhamentos = compartilhamentos;
    }

    public List<DocumentoNFe> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(List<DocumentoNFe> documentos) {
        this.documentos = documentos;
    }

    public List<IteracaoSefazNFe> getIteracoes() {
        return iteracoes;
    }

    public void setIteracoes(List<IteracaoSefazNFe> iteracoes) {
        this.iteracoes = iteracoes;
    }
}
