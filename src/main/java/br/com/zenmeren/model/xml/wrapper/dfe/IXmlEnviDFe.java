package br.com.zenmeren.model.xml.wrapper.dfe;

public interface IXmlEnviDFe {

    /** O (primeiro) documento do lote enviNFe/enviCTe/enviMDFe. */
    IXmlDFe getDFe();
}
