/*
 * Read-only JPA mapping of rows in mail_log_compartilhamento, one row per delivery attempt. It has
 * only getters, so values come from the database. The two nested enums and TIPO_ORIGEM are stored
 * by constant name, so renaming a constant stops existing rows from loading.
 */
package br.com.zenmeren.mail.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_ORIGEM;
import br.com.zenmeren.me.entidade.ModeloEntidadeAntigaUtils;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Log antigo de envio de documento ou evento por e-mail ou entregador; o modelo vem da chave de acesso. */
@Entity
@Table(name = "mail_log_compartilhamento")
public class ELogCompartilhamento {

    /**
     * Result of the delivery attempt.
     */
    public enum STATUS_ENVIO_EMAIL {
        ENVIO_OK,
        FALHOU
    }

    /**
     * Delivery channel: e-mail or one of the XML deliverers; descricaoFalha gives the reason when
     * status is FALHOU.
     */
    public enum FORMA_ENTREGA {
        EMAIL,
        ENTREGADOR_XML_PAO_ACUCAR,
        ENTREGADOR_XML_WALMART,
        ENTREGADOR_XML_VOLKSWAGEN,
        ENTREGADOR_XML_PAMCARY,
        ENTREGADOR_XML_LASA,
        ENTREGADOR_XML_DOCFINDER
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String chaveAcesso;

    @Temporal(TemporalType.TIMESTAMP)
    private Date data;

    @Enumerated(EnumType.STRING)
    private FORMA_ENTREGA formaEntrega;

    @Enumerated(EnumType.STRING)
    private TIPO_ORIGEM origemEnvio;

    /**
     * Wrapper Boolean, so a row may hold null as well as true or false.
     */
    private Boolean automatico;

    private Boolean enviouDame;

    private Boolean enviouMe;

    @Enumerated(EnumType.STRING)
    private STATUS_ENVIO_EMAIL status;

    @Column(columnDefinition = "text")
    private String descricaoFalha;

    public Long getId() {
        return id;
    }

    /**
     * Not stored: derived from the access key on each call, so a malformed key affects only this
     * value.
     */
    public MODELO_ME getModelo() {
        return ModeloEntidadeAntigaUtils.getModeloChave(chaveAcesso);
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public Date getData() {
        return data;
    }

    public FORMA_ENTREGA getFormaEntrega() {
        return formaEntrega;
    }

    public TIPO_ORIGEM getOrigemEnvio() {
        return origemEnvio;
    }

    /**
     * The getter name makes the bean property isAutomatico, not automatico, for tools that map by
     * getter names.
     */
    public Boolean getIsAutomatico() {
        return automatico;
    }

    public Boolean getEnviouDame() {
        return enviouDame;
    }

    public Boolean getEnviouMe() {
        return enviouMe;
    }

    public STATUS_ENVIO_EMAIL getStatus() {
        return status;
    }

    public String getDescricaoFalha() {
        return descricaoFalha;
    }
}
