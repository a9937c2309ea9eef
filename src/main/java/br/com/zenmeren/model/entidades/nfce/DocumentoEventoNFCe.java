/*
 * Stores DocumentoEventoDFe rows for EventoNFCe events in table documento_evento_nfce, adding no
 * fields of its own.
 */
package br.com.zenmeren.model.entidades.nfce;

import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "documento_evento_nfce")
public class DocumentoEventoNFCe extends DocumentoEventoDFe<EventoNFCe> {
}
