package br.com.zenmeren.model.entidades.cfe;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;

// Nao e entidade JPA: nao existe evento de CF-e e o compartilhamento de CF-e nunca e persistido.
public class CompartilhamentoEventoCFe extends CompartilhamentoEventoDFe<EventoDFe> {
}
