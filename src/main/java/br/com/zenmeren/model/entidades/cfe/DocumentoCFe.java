package br.com.zenmeren.model.entidades.cfe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// Sem propriedades: a anotacao permite ao Jackson serializar o bean vazio ("{}") em vez de falhar.
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentoCFe {
}
