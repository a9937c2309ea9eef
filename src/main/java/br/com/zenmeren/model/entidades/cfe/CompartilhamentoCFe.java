package br.com.zenmeren.model.entidades.cfe;

import br.com.zenmeren.model.entidades.dfe.CompartilhamentoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;

// Nao e entidade JPA: nao existe DFe de CF-e e o compartilhamento de CF-e nunca e persistido.
public class CompartilhamentoCFe extends CompartilhamentoDFe<DFe> {
}
