/*
 * Embedded record of a DFe's entry: when it happened, the user login and name, and a status kept
 * as a raw Integer. The fields have no @Column names, so they take default column names in the
 * owning table. The status is read and written as STATUS_ENTRADA through the typed accessors, and
 * setStatusType(null) clears it.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.STATUS_ENTRADA;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Embeddable
public class EntradaDFe {

    @Temporal(TemporalType.TIMESTAMP)
    private Date data;
    private String usuario;
    private String nomeUsuario;
    private Integer status;

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @JsonIgnore
    public STATUS_ENTRADA getStatusType() {
        return STATUS_ENTRADA.fromCodigo(status);
    }

    public void setStatusType(STATUS_ENTRADA statusType) {
        this.status = statusType == null ? null : statusType.getCodigo();
    }
}
