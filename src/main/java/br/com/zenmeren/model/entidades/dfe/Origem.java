/*
 * Embedded origin data for a DFe or event: type, creation time, protocol, user and identification,
 * each mapped to an origem_-prefixed column. The type is stored as an integer code and can only be
 * reached through the TIPO_ORIGEM accessors.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Origem do DFe ou do evento; colunas prefixadas para nao colidir com as do documento. */
@Embeddable
public class Origem {

    /**
     * No raw getter or setter exists for this code. Reads go through TIPO_ORIGEM.fromCodigo and
     * writes store getCodigo().
     */
    @Column(name = "origem_tipo")
    private Integer tipo;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "origem_data_criacao")
    private Date dataCriacao;
    @Column(name = "origem_protocolo")
    private String protocolo;
    @Column(name = "origem_usuario")
    private String usuario;
    @Column(name = "origem_identificacao")
    private String identificacao;

    public TIPO_ORIGEM getTipoType() {
        return TIPO_ORIGEM.fromCodigo(tipo);
    }

    /**
     * Passing null sets the origem_tipo column to null.
     */
    public void setTipoType(TIPO_ORIGEM tipoType) {
        this.tipo = tipoType == null ? null : tipoType.getCodigo();
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getIdentificacao() {
        return identificacao;
    }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }
}
