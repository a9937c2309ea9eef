/*
 * Embeddable value that AbstractNFe maps to manifesto_vigente_ columns. The raw Integer status is
 * the persisted form, and the enum accessors convert to and from it on each call.
 */
package br.com.zenmeren.model.entidades.nfe;

import br.com.zenmeren.dfeholder.enums.STATUS_MANIFESTO_VIGENTE;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Embeddable
public class ManifestoVigenteNFe {

    @Temporal(TemporalType.TIMESTAMP)
    private Date data;
    /**
     * The single persisted status; getStatusType and setStatusType both read or write this same
     * field.
     */
    private Integer status;
    private String usuario;
    private String nomeUsuario;

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    /**
     * Hidden from JSON, so only the numeric status is serialized. What comes back for a null or
     * unknown code depends on fromCodigo.
     */
    @JsonIgnore
    public STATUS_MANIFESTO_VIGENTE getStatusType() {
        return STATUS_MANIFESTO_VIGENTE.fromCodigo(status);
    }

    @JsonIgnore
    public void setStatusType(STATUS_MANIFESTO_VIGENTE statusType) {
        // Null clears the stored code; otherwise the enum's code replaces it.
        this.status = statusType == null ? null : statusType.getCodigo();
    }
}
