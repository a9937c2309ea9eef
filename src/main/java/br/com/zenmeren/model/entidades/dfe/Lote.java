/*
 * Embedded batch-submission state of a DFe: batch id, file name, receipt number, synchronous flag
 * and a status code exposed as STATUS_LOTE. Status changes can go through
 * setStatusLoteTypeConsiderandoStatusDFe, which lets a final DFe status override the incoming
 * batch status.
 */
package br.com.zenmeren.model.entidades.dfe;

import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.enums.STATUS_LOTE;

import javax.persistence.Embeddable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** Lote de envio do DFe (embutido no DFe). */
@Embeddable
public class Lote {

    private String idLote;
    private String nomeArquivo;
    private String numeroRecibo;
    private Boolean sincrono;
    private Integer statusLote;

    public String getIdLote() {
        return idLote;
    }

    public void setIdLote(String idLote) {
        this.idLote = idLote;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public String getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(String numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    public Boolean getSincrono() {
        return sincrono;
    }

    public void setSincrono(Boolean sincrono) {
        this.sincrono = sincrono;
    }

    public Integer getStatusLote() {
        return statusLote;
    }

    public void setStatusLote(Integer statusLote) {
        this.statusLote = statusLote;
    }

    @JsonIgnore
    public STATUS_LOTE getStatusLoteType() {
        return STATUS_LOTE.fromCodigo(statusLote);
    }

    public void setStatusLoteType(STATUS_LOTE statusLoteType) {
        this.statusLote = statusLoteType == null ? null : statusLoteType.getCodigo();
    }

    /** Aplica o novo status sem regredir: se a SEFAZ ja deu resultado final ao DFe, o lote foi processado. */
    public void setStatusLoteTypeConsiderandoStatusDFe(STATUS_LOTE novo, STATUS_DFE statusDFe) {
        // Worked cases: a statusDFe of AUTORIZADA yields LOTE_PROCESSADO and returns early,
        // whatever novo holds. A null statusDFe, or any state outside the six listed, falls
        // through to the novo check.
        if (statusDFe != null) {
            switch (statusDFe) {
                case AUTORIZADA:
                case CANCELADA:
                case DENEGADA:
                case ENCERRADA:
                case INUTILIZADA:
                case SUBSTITUIDA:
                    setStatusLoteType(STATUS_LOTE.LOTE_PROCESSADO);
                    return;
                default:
                    break;
            }
        }
        // A null novo leaves the current status untouched instead of clearing it, so a call with
        // (null, null) changes nothing.
        if (novo != null) {
            setStatusLoteType(novo);
        }
    }
}
