/*
 * ModelMapper converter from STATUS to STATUS_COMPARTILHAMENTO, returning null for a null source
 * or any status without a case.
 */
package br.com.zenmeren.dao.sync.converters;

import br.com.zenmeren.dfeholder.enums.STATUS_COMPARTILHAMENTO;
import br.com.zenmeren.me.entidade.STATUS;

import org.modelmapper.Converter;
import org.modelmapper.spi.MappingContext;

public class StatusAverbacaoStatusCompartilhamentoConverter implements
        Converter<STATUS, STATUS_COMPARTILHAMENTO> {

    @Override
    public STATUS_COMPARTILHAMENTO convert(
            MappingContext<STATUS, STATUS_COMPARTILHAMENTO> context) {
        if (context.getSource() != null) {
            switch (context.getSource()) {
            case SUCESSO:
                return STATUS_COMPARTILHAMENTO.SUCESSO;
            case FALHA:
                return STATUS_COMPARTILHAMENTO.FALHA;
            // NAO_AVERBADO has no same-named target and is reported as PENDENTE.
            case NAO_AVERBADO:
                return STATUS_COMPARTILHAMENTO.PENDENTE;
            // Other STATUS constants break out of the switch and reach the null return.
            default:
                break;
            }
        }
        return null;
    }

}
