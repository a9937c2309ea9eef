/*
 * Supplies the ModelMapper destination object when an electronic message is mapped to custom
 * document content. It picks a concrete subclass from the message's model, then fills the access
 * key, environment, custom XML type, XML and creation date only when both type and XML are
 * non-blank. Otherwise the empty instance is returned, and a null source yields null.
 */
package br.com.zenmeren.dao.sync.providers;

import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.model.entidades.cte.ConteudoCustomizadoCTe;
import br.com.zenmeren.model.entidades.dfe.ConteudoCustomizadoDFe;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.mdfe.ConteudoCustomizadoMDFe;
import br.com.zenmeren.model.entidades.nfce.ConteudoCustomizadoNFCe;
import br.com.zenmeren.model.entidades.nfe.ConteudoCustomizadoNFe;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.Provider;

public class ConteudoCustomizadoDFeProvider implements Provider<ConteudoCustomizadoDFe<? extends DFe>> {

    @Override
    public ConteudoCustomizadoDFe<? extends DFe> get(ProvisionRequest<ConteudoCustomizadoDFe<? extends DFe>> request) {
        // Any source that is not an EMensagemEletronicaPojo makes this cast throw
        // ClassCastException.
        EMensagemEletronicaPojo mensagemEletronica = (EMensagemEletronicaPojo) request.getSource();
        ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado = iniciarConteudoCustomizadoDFe(mensagemEletronica);
        if(isConteudoCustomizado(mensagemEletronica)){
            conteudoCustomizado.setChaveAcesso(mensagemEletronica.getChaveAcessoString());
            conteudoCustomizado.setTipoAmbiente(mensagemEletronica.getCodigoAmbiente());
            conteudoCustomizado.setTipoXmlCustomizado(mensagemEletronica.getTipoConteudoCustomizado());
            conteudoCustomizado.setXmlCustomizado(mensagemEletronica.getXmlConteudoCustomizado());
            // The creation date is the moment of mapping, not a value taken from the message.
            conteudoCustomizado.setDataCriacao(new Date());
            return conteudoCustomizado;
        }else{
            // Reached with a bare subclass instance that has no fields set, or with null when the
            // source was null.
            return conteudoCustomizado;            
        }
    }

    private boolean isConteudoCustomizado(EMensagemEletronicaPojo mensagemEletronica){
        // isNotBlank rejects null, empty and whitespace-only text, so an XML of "  " does not
        // count as custom content.
        if(mensagemEletronica != null
                && StringUtils.isNotBlank(mensagemEletronica.getTipoConteudoCustomizado())
                && StringUtils.isNotBlank(mensagemEletronica.getXmlConteudoCustomizado())){
            return true;
        }
        return false;
    }

    private ConteudoCustomizadoDFe<? extends DFe> iniciarConteudoCustomizadoDFe(EMensagemEletronicaPojo mensagemEletronica) {
        ConteudoCustomizadoDFe<? extends DFe> conteudoCustomizado = null;
        if (mensagemEletronica != null) {
            // The model must be non-null; flags are tested in the order NF-e, NFC-e, CT-e, MDF-e,
            // so the first match wins.
            if (mensagemEletronica.getModelo().isNfe()) {
                conteudoCustomizado = new ConteudoCustomizadoNFe();
            } else if (mensagemEletronica.getModelo().isNfce()) {
                conteudoCustomizado = new ConteudoCustomizadoNFCe();
            } else if (mensagemEletronica.getModelo().isCte()) {
                conteudoCustomizado = new ConteudoCustomizadoCTe();
            } else if (mensagemEletronica.getModelo().isMdfe()) {
                conteudoCustomizado = new ConteudoCustomizadoMDFe();
            } else {
                // A model matching none of the four flags falls back to the NF-e type.
                conteudoCustomizado = new ConteudoCustomizadoNFe();
            }
        }
        return conteudoCustomizado;
    }

}
