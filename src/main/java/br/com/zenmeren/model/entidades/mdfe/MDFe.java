/*
 * JPA entity for an MDF-e, adding its transport fields to the shared DFe mapping: modal, trip
 * start, traction plate, CT-e and NF-e counts, loading and unloading codes, and load unit. It owns
 * the inverse side of four links keyed by the child's dfe field: one custom-content record, plus
 * lists of documents, sharings and SEFAZ interactions. Only the custom content cascades on persist
 * and merge, so the lists must be saved through their own entities. In JSON the lists are left out
 * and the custom content is nested as a managed reference.
 */
package br.com.zenmeren.model.entidades.mdfe;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "mdfe")
public class MDFe extends DFe {

    private Integer modal;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataInicioViagem;
    private String placaVeicTracao;
    private Integer quantidadeCTe;
    private Integer quantidadeNFe;
    private Integer ufCarregamento;
    private Integer ufDescarregamento;
    private Integer unidadeMedidaCarga;

    /**
     * Inverse side: the foreign key lives in ConteudoCustomizadoMDFe.dfe, so that field must point
     * at this MDFe for the link to be stored.
     */
    @OneToOne(mappedBy = "dfe", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private ConteudoCustomizadoMDFe conteudoCustomizado;

    /**
     * No cascade: adding to this list does not persist the DocumentoMDFe, and the document's own
     * dfe field decides the stored link.
     */
    @OneToMany(mappedBy = "dfe")
    private List<DocumentoMDFe> documentos;

    @OneToMany(mappedBy = "dfe")
    private List<CompartilhamentoMDFe> compartilhamentos;

    @OneToMany(mappedBy = "dfe")
    private List<IteracaoSefazMDFe> iteracoes;

    /**
     * Always MDFE, whatever the field values, and hidden from JSON.
     */
    @JsonIgnore
    @Override
    public MODELO_ME getModeloType() {
        return MODELO_ME.MDFE;
    }

    @JsonManagedReference
    @Override
    public ConteudoCustomizadoMDFe getConteudoCustomizado() {
        return conteudoCustomizado;
    }

    /**
     * JSON input is built as ConteudoCustomizadoMDFe. A Java caller that passes another
     * ConteudoCustomizadoDFe subtype gets a ClassCastException from the cast.
     */
    @JsonManagedReference
    @JsonDeserialize(as = ConteudoCustomizadoMDFe.class)
    @Override
    public void setConteudoCustomizado(ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado) {
        this.conteudoCustomizado = (ConteudoCustomizadoMDFe) conteudoCustomizado;
    }

    /**
     * Hidden from JSON, as are the sharing and interaction lists. Serializing an MDFe therefore
     * does not load these lazy collections through the getters.
     */
    @JsonIgnore
    public List<DocumentoMDFe> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(List<DocumentoMDFe> documentos) {
        this.documentos = documentos;
    }

    @JsonIgnore
    public List<CompartilhamentoMDFe> getCompartilhamentos() {
        return compartilhamentos;
    }

    public void setCompartilhamentos(List<CompartilhamentoMDFe> compartilhamentos) {
        this.compartilhamentos = compartilhamentos;
    }

    @JsonIgnore
    public List<IteracaoSefazMDFe> getIteracoes() {
        return iteracoes;
    }

    public void setIteracoes(List<IteracaoSefazMDFe> iteracoes) {
        this.iteracoes = iteracoes;
    }

    public Integer getModal() {
        return modal;
    }

    public void setModal(Integer modal) {
        this.modal = modal;
    }

    public Date getDataInicioViagem() {
        return dataInicioViagem;
    }

    public void setDataInicioViagem(Date dataInicioViagem) {
        this.dataInicioViagem = dataInicioViagem;
    }

    public String getPlacaVeicTracao() {
        return placaVeicTracao;
    }

    public void setPlacaVeicTracao(String placaVeicTracao) {
        this.placaVeicTracao = placaVeicTracao;
    }

    public Integer getQuantidadeCTe() {
        return quantidadeCTe;
    }

    public void setQuantidadeCTe(Integer quantidadeCTe) {
        this.quantidadeCTe = quantidadeCTe;
    }

    public Integer getQuantidadeNFe() {
        return quantidadeNFe;
    }

    public void setQuantidadeNFe(Integer quantidadeNFe) {
        this.quantidadeNFe = quantidadeNFe;
    }

    public Integer getUfCarregamento() {
        return ufCarregamento;
    }

    public void setUfCarregamento(Integer ufCarregamento) {
        this.ufCarregamento = ufCarregamento;
    }

    public Integer getUfDescarregamento() {
        return ufDescarregamento;
    }

    public void setUfDescarregamento(Integer ufDescarregamento) {
        this.ufDescarregamento = ufDescarregamento;
    }

    public Integer getUnidadeMedidaCarga() {
        return unidadeMedidaCarga;
    }

    public void setUnidadeMedidaCarga(Integer unidadeMedidaCarga) {
        this.unidadeMedidaCarga = unidadeMedidaCarga;
    }
}
