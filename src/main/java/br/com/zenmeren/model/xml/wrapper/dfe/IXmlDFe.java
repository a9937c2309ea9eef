package br.com.zenmeren.model.xml.wrapper.dfe;

import java.math.BigDecimal;
import java.util.Date;

/** Documento NF-e/NFC-e, CT-e ou MDF-e; os chamadores convertem para IXmlNFe, IXmlCTe ou IXmlMDFe. */
public interface IXmlDFe {

    Integer getNumero();

    Integer getSerie();

    String getDigestValueSignature();

    Date getDataEmissaoIgnorandoTimezone();

    BigDecimal getValorTotal();

    String getRazaoSocialEmitente();

    String getNomeFantasiaEmitente();

    String getInscricaoEstadualEmitente();

    Integer getRegimeTributarioEmitente();

    String getVersaoAplicativoEmitente();

    Integer getCodigoMunicipioEmitente();
}
