/*
 * Embedded exit record of a DFe: user login and name, time, vehicle plate and status. All of these
 * sit on saida_-prefixed columns, so their names differ from unprefixed columns of the owning
 * table.
 */
package br.com.zenmeren.model.entidades.dfe;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Registro de saida do DFe (registroSaida). */
@Embeddable
public class SaidaDFe {

    @Column(name = "saida_usuario")
    private String usuario;
    @Column(name = "saida_nome_usuario")
    private String nomeUsuario;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "saida_data")
    private Date data;
    @Column(name = "saida_placa")
    private String placa;
    /**
     * Kept as a raw Integer with no enum accessor, unlike the entry record's status; callers read
     * and write the code directly.
     */
    @Column(name = "saida_status")
    private Integer status;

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

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
