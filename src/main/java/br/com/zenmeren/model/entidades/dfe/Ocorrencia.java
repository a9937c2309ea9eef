/*
 * Base mapping for a DFe history entry, written through setters only, since no getters are
 * declared here. The environment and occurrence type arrive as enums and are stored as integer
 * codes. The unique key is never set directly: it is computed from the access key and the
 * environment when the row is first inserted.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.support.TipoOcorrencia;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.ChaveUnicaUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Ocorrencia (historico) de um DFe, tabelas <modelo>_ocorrencia. A coluna chave_unica guarda a chave unica
 * do DFe (usada pela limpeza) e e calculada aqui a partir da chave de acesso e do ambiente.
 */
@MappedSuperclass
public abstract class Ocorrencia extends AbstractBaseEntity {

    private String chaveAcesso;
    private String chaveUnica;
    private Integer tipoAmbiente;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "data_hora")
    private Date data;
    @Column(name = "tipo_ocorrencia")
    private Integer tipo;
    private String descricao;
    private String usuario;

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public void setTipoAmbienteType(TIPO_AMBIENTE tipoAmbienteType) {
        this.tipoAmbiente = tipoAmbienteType == null ? null : tipoAmbienteType.getValue();
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setTipoType(TipoOcorrencia tipoType) {
        this.tipo = tipoType == null ? null : tipoType.getCodigo();
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    @PrePersist
    protected void preencherChaveUnica() {
        // A null access key passes a null ChaveAcesso on to ChaveUnicaUtil rather than failing
        // here.
        ChaveAcesso chave = chaveAcesso == null ? null : new ChaveAcesso(chaveAcesso);
        chaveUnica = ChaveUnicaUtil.getChaveUnica(chave, TIPO_AMBIENTE.fromCodigo(tipoAmbiente));
    }
}
