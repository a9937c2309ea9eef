/*
 * Maps one row of me_recebida: a received fiscal document with its parties, numbering, dates,
 * authorization XML and protocol, status codes, and the users who registered entry, confirmed
 * receipt or filed the manifest. It exposes only getters, and no code here writes a field; the JPA
 * provider fills the annotated fields directly. Several columns hold raw Integer or String codes.
 * For those, the class pairs a getter that returns the stored value with one that converts it
 * through TIPO_AMBIENTE, STATUS_ARQUIVO, MensagemBuilder or ModeloEntidadeAntigaUtils. The stored
 * access key feeds the key, emission-type and model lookups, and the model in turn feeds the
 * status message.
 */
package br.com.zenmeren.recebe.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.ORIGEM_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_ARQUIVO;
import br.com.zenmeren.dfeholder.enums.STATUS_DOCUMENTO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EUsuario;
import br.com.zenmeren.me.entidade.ModeloEntidadeAntigaUtils;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.UF;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.utils.core.domain.base.TransferObject;

/** Documento recebido antigo; modelo guarda o codigo do modelo ("55", "57" ...). */
@Entity
@Table(name = "me_recebida")
public class EMeRecebida implements TransferObject<Long> {

    /**
     * Generated by the database identity column, so an instance not yet persisted returns null
     * from getId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Raw key from column chave_acesso; nothing is cached, so every call to getChaveAcesso or
     * getTipoEmissao, and every getModelo fallback, parses it again.
     */
    @Column(name = "chave_acesso")
    private String chaveAcessoString;

    /**
     * Raw environment code; getTipoAmbiente maps it via TIPO_AMBIENTE.fromCodigo, while
     * getTipoAmbienteInt returns it as stored.
     */
    private Integer tipoAmbiente;

    private String modelo;

    /**
     * Field name and column differ: JPQL uses documentoEmitente, while native SQL uses cnpj_emit.
     */
    @Column(name = "cnpj_emit")
    private String documentoEmitente;

    private String razaoSocialEmitente;

    /**
     * Stored as the constant name, so renaming a UF constant leaves existing rows unmappable.
     */
    @Enumerated(EnumType.STRING)
    private UF ufEmitente;

    private String documentoDestinatario;

    private String razaoSocialDestinatario;

    private String documentoTransportador;

    private String razaoSocialTransportador;

    private Integer numDocFiscal;

    private Integer serie;

    /**
     * Column data_emissao; a Date carries no offset, so the zone text is kept separately in
     * timezoneDataHoraEmissao.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "data_emissao")
    private Date dataHoraEmissao;

    private String timezoneDataHoraEmissao;

    private String naturezaOperacao;

    private Integer tipoNota;

    /**
     * BigDecimal keeps the stored scale, so compare amounts with compareTo rather than equals when
     * they may differ only in trailing zeros.
     */
    private BigDecimal valorTotalDocumento;

    private Integer modalCte;

    private String placaVeicTracaoMdfe;

    /**
     * Stored by name like ufEmitente, as are statusDocumento, origemArquivoAutorizacao and
     * statusEntrada.
     */
    @Enumerated(EnumType.STRING)
    private TIPO_DOCUMENTO tipoDocumento;

    /**
     * A text column, so the whole authorization XML is not limited by a varchar length.
     */
    @Column(columnDefinition = "text")
    private String xmlAutorizacao;

    private Integer tamanho;

    private String versaoDocumentoAutorizacao;

    private String digestValue;

    private Long numeroProtocolo;

    /**
     * Kept apart from timezoneDataProcessamento for the same reason as the emission date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraProcessamento;

    private String timezoneDataProcessamento;

    @Column(columnDefinition = "text")
    private String mensagemFisco;

    private String codigoMensagemFisco;

    @Enumerated(EnumType.STRING)
    private STATUS_DOCUMENTO statusDocumento;

    /**
     * Raw code only; getCodStatRetConsSitDfe wraps it in a Mensagem rather than returning the
     * Integer.
     */
    private Integer codStatRetConsSitDfe;

    private Integer statusArquivoAutorizacao;

    @Enumerated(EnumType.STRING)
    private ORIGEM_ARQUIVO origemArquivoAutorizacao;

    private String protocoloUploadPublico;

    /**
     * Creation, receipt, entry and confirmation instants are all stored as full timestamps.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraCriacao;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraRecebimento;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraEntrada;

    @Enumerated(EnumType.STRING)
    private STATUS_ENTRADA statusEntrada;

    /**
     * Foreign key to EUsuario; the same user may be referenced by many rows and by the other two
     * user fields.
     */
    @ManyToOne
    private EUsuario usuarioRespRegistroEntrada;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataHoraConfirmacaoRecebimento;

    @ManyToOne
    private EUsuario usuarioRespConfirmacaoRecebimento;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataCienciaOperacao;

    /**
     * Like noovStatus and vaccineStatus, exposed only as the raw Integer; no conversion happens in
     * this class.
     */
    private Integer manifestoDestinatario;

    @ManyToOne
    private EUsuario usuarioManifesto;

    private Integer noovStatus;

    private Integer vaccineStatus;

    @Override
    public Long getId() {
        return id;
    }

    public String getChaveAcessoString() {
        return chaveAcessoString;
    }

    public ChaveAcesso getChaveAcesso() {
        return ModeloEntidadeAntigaUtils.getChaveAcesso(chaveAcessoString);
    }

    public Integer getTipoAmbienteInt() {
        return tipoAmbiente;
    }

    public TIPO_AMBIENTE getTipoAmbiente() {
        return TIPO_AMBIENTE.fromCodigo(tipoAmbiente);
    }

    public TIPO_EMISSAO getTipoEmissao() {
        // The key is parsed here, and a null result makes the emission type null instead of
        // raising an error.
        ChaveAcesso chave = getChaveAcesso();
        return chave != null ? chave.getTipoEmissao() : null;
    }

    public MODELO_ME getModelo() {
        // Two-step resolution: the modelo column first, then the access key, so a row whose modelo
        // maps to null still gets a MODELO_ME when its key resolves.
        MODELO_ME modeloMe = ModeloEntidadeAntigaUtils.getModelo(modelo);
        return modeloMe != null ? modeloMe : ModeloEntidadeAntigaUtils.getModeloChave(chaveAcessoString);
    }

    public String getDocumentoEmitenteString() {
        return documentoEmitente;
    }

    public String getRazaoSocialEmitente() {
        return razaoSocialEmitente;
    }

    public UF getUfEmitente() {
        return ufEmitente;
    }

    public String getDocumentoDestinatarioString() {
        return documentoDestinatario;
    }

    public String getRazaoSocialDestinatario() {
        return razaoSocialDestinatario;
    }

    public String getDocumentoTransportadorString() {
        return documentoTransportador;
    }

    public String getRazaoSocialTransportador() {
        return razaoSocialTransportador;
    }

    public Integer getNumDocFiscal() {
        return numDocFiscal;
    }

    public Integer getSerie() {
        return serie;
    }

    public Date getDataHoraEmissao() {
        return dataHoraEmissao;
    }

    public String getTimezoneDataHoraEmissao() {
        return timezoneDataHoraEmissao;
    }

    public String getNaturezaOperacao() {
        return naturezaOperacao;
    }

    public Integer getTipoNota() {
        return tipoNota;
    }

    public BigDecimal getValorTotalDocumento() {
        return valorTotalDocumento;
    }

    public Integer getModalCTe() {
        return modalCte;
    }

    public String getPlacaVeicTracaoMdfe() {
        return placaVeicTracaoMdfe;
    }

    public TIPO_DOCUMENTO getTipoDocumento() {
        return tipoDocumento;
    }

    public String getXmlAutorizacao() {
        return xmlAutorizacao;
    }

    public Integer getTamanho() {
        return tamanho;
    }

    public String getVersaoDocumentoAutorizacao() {
        return versaoDocumentoAutorizacao;
    }

    public String getDigestValue() {
        return digestValue;
    }

    /**
     * Getter name differs from the field: it returns numeroProtocolo.
     */
    public Long getNProt() {
        return numeroProtocolo;
    }

    public Date getDataHoraProcessamento() {
        return dataHoraProcessamento;
    }

    public String getTimezoneDataProcessamento() {
        return timezoneDataProcessamento;
    }

    public String getMensagemFisco() {
        return mensagemFisco;
    }

    public String getCodigoMensagemFisco() {
        return codigoMensagemFisco;
    }

    public STATUS_DOCUMENTO getStatusDocumento() {
        return statusDocumento;
    }

    /** cStat da ultima consulta de situacao na SEFAZ; null sem codigo. */
    public Mensagem getCodStatRetConsSitDfe() {
        // Passes the raw code, null as the second argument and the model from getModelo, so the
        // access-key fallback for the model also shapes this message.
        return MensagemBuilder.mensagem(codStatRetConsSitDfe, null, getModelo());
    }

    public Integer getStatusArquivoAutorizacaoInt() {
        return statusArquivoAutorizacao;
    }

    public STATUS_ARQUIVO getStatusArquivoAutorizacao() {
        // Converts the stored Integer; getStatusArquivoAutorizacaoInt returns the untouched code.
        return STATUS_ARQUIVO.fromCodigo(statusArquivoAutorizacao);
    }

    public ORIGEM_ARQUIVO getOrigemArquivoAutorizacao() {
        return origemArquivoAutorizacao;
    }

    public String getProtocoloUploadPublico() {
        return protocoloUploadPublico;
    }

    public Date getDataHoraCriacao() {
        return dataHoraCriacao;
    }

    public Date getDataHoraRecebimento() {
        return dataHoraRecebimento;
    }

    public Date getDataHoraEntrada() {
        return dataHoraEntrada;
    }

    public STATUS_ENTRADA getStatusEntrada() {
        return statusEntrada;
    }

    public EUsuario getUsuarioRespRegistroEntrada() {
        return usuarioRespRegistroEntrada;
    }

    public Date getDataHoraConfirmacaoRecebimento() {
        return dataHoraConfirmacaoRecebimento;
    }

    public EUsuario getUsuarioRespConfirmacaoRecebimento() {
        return usuarioRespConfirmacaoRecebimento;
    }

    public Date getDataCienciaOperacao() {
        return dataCienciaOperacao;
    }

    public Integer getManifestoDestinatarioInt() {
        return manifestoDestinatario;
    }

    public EUsuario getUsuarioManifesto() {
        return usuarioManifesto;
    }

    public Integer getNoovStatusInt() {
        return noovStatus;
    }

    public Integer getVaccineStatusInt() {
        return vaccineStatus;
    }
}
