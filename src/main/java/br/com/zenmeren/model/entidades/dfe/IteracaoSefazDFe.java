package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.TIPO_ITERACAO;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.support.Migravel;

import java.util.Date;
import java.util.Objects;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

/**
 * Iteracao (envio/consulta de lote) de um DFe com a SEFAZ. Cada modelo define a coluna do DFe
 * (nfe_id, nfce_id, cte_id, mdfe_id) com @AssociationOverride(name = "dfe").
 */
@MappedSuperclass
public abstract class IteracaoSefazDFe<T extends DFe> extends AbstractBaseEntity implements Migravel {

    @ManyToOne
    private T dfe;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataIteracao;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataResposta;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataRespostaSefaz;
    private String numeroRecibo;
    private Integer codigoRetorno;
    private String descricaoRetorno;
    private Integer tipo;
    @Enumerated(EnumType.STRING)
    private Migravel.TIPO tipoMigracao;

    // Sem acessores: os sincronizadores mantem no id o id do lote antigo antes do merge; com a versao
    // nula o Hibernate trata a iteracao como nova em vez de sobrescrever a linha que tiver aquele id.
    @Version
    private Long version;

    public T getDFe() {
        return dfe;
    }

    public void setDFe(T dfe) {
        this.dfe = dfe;
    }

    public Date getDataIteracao() {
        return dataIteracao;
    }

    public void setDataIteracao(Date dataIteracao) {
        this.dataIteracao = dataIteracao;
    }

    public Date getDataResposta() {
        return dataResposta;
    }

    public void setDataResposta(Date dataResposta) {
        this.dataResposta = dataResposta;
    }

    public Date getDataRespostaSefaz() {
        return dataRespostaSefaz;
    }

    public void setDataRespostaSefaz(Date dataRespostaSefaz) {
        this.dataRespostaSefaz = dataRespostaSefaz;
    }

    public String getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(String numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    public Integer getCodigoRetorno() {
        return codigoRetorno;
    }

    public void setCodigoRetorno(Integer codigoRetorno) {
        this.codigoRetorno = codigoRetorno;
    }

    public String getDescricaoRetorno() {
        return descricaoRetorno;
    }

    public void setDescricaoRetorno(String descricaoRetorno) {
        this.descricaoRetorno = descricaoRetorno;
    }

    public TIPO_ITERACAO getTipoType() {
        return TIPO_ITERACAO.fromCodigo(tipo);
    }

    public void setTipoType(TIPO_ITERACAO tipoType) {
        this.tipo = tipoType == null ? null : tipoType.getCodigo();
    }

    public Migravel.TIPO getTipoMigracao() {
        return tipoMigracao;
    }

    @Override
    public void setTipoMigracao(Migravel.TIPO tipoMigracao) {
        this.tipoMigracao = tipoMigracao;
    }

    private String chaveUnicaDFe() {
        return dfe == null ? null : dfe.getChaveUnica();
    }

    /** Mesma chave da limpeza de duplicadas (retorno + DFe), mais tipo e recibo; nunca o id. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IteracaoSefazDFe)) {
            return false;
        }
        IteracaoSefazDFe<?> outra = (IteracaoSefazDFe<?>) obj;
        return Objects.equals(codigoRetorno, outra.codigoRetorno)
                && Objects.equals(descricaoRetorno, outra.descricaoRetorno)
                && Objects.equals(tipo, outra.tipo)
                && Objects.equals(numeroRecibo, outra.numeroRecibo)
                && Objects.equals(chaveUnicaDFe(), outra.chaveUnicaDFe());
    }

    @Override
    public int hashCode() {
        return Objects.hash(codigoRetorno, descricaoRetorno, tipo, numeroRecibo, chaveUnicaDFe());
    }
}
