/*
 * Base for per-model custom XML content; each subclass binds T to one DFe type and gets its own
 * table. It copies chaveAcesso and tipoAmbiente as plain columns beside the dfe link, and nothing
 * here keeps them in step with the linked document.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonBackReference;

/** XML customizado do cliente para um DFe; o lado dono da ligacao (coluna dfe_id). */
@MappedSuperclass
public abstract class ConteudoCustomizadoDFe<T extends DFe> extends AbstractBaseEntity implements Migravel {

    /**
     * No getter exists, so only JPA and setDfe touch this field. JsonBackReference on setDfe lets
     * Jackson fill the field from the parent's managed reference and keeps it out of the output.
     */
    @OneToOne
    private T dfe;
    private String chaveAcesso;
    private Integer tipoAmbiente;
    private String tipoXmlCustomizado;
    /**
     * A text column, so XML of any length fits.
     */
    @Column(columnDefinition = "text")
    private String xmlCustomizado;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataCriacao;
    /**
     * Stored as the constant's name, so renaming a Migravel.TIPO constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;

    @JsonBackReference
    public void setDfe(T dfe) {
        this.dfe = dfe;
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public Integer getTipoAmbiente() {
        return tipoAmbiente;
    }

    public void setTipoAmbiente(Integer tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    public String getTipoXmlCustomizado() {
        return tipoXmlCustomizado;
    }

    public void setTipoXmlCustomizado(String tipoXmlCustomizado) {
        this.tipoXmlCustomizado = tipoXmlCustomizado;
    }

    public String getXmlCustomizado() {
        return xmlCustomizado;
    }

    public void setXmlCustomizado(String xmlCustomizado) {
        this.xmlCustomizado = xmlCustomizado;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }
}
