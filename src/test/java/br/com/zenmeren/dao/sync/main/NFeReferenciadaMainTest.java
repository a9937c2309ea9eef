/*
 * Tests NFeReferenciadaMain, which writes one nfe_referenciada row per referenced key found in
 * documento_nfe XML. It is driven by two MEConfig properties: the cursor
 * ULTIMA_MIGRACAO_NFEREF_DocumentoNFe and the flag ULTIMA_MIGRACAO_NFEREF_ATIVO_DocumentoNFe.
 * Documents are seeded through CFOPMigrationMainTest.documento.
 */
package br.com.zenmeren.dao.sync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.zenmeren.dao.sync.Amostras;
import br.com.zenmeren.dao.sync.BancoTeste;
import br.com.zenmeren.nfe.MEConfig;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NFeReferenciadaMainTest {

    /**
     * Replaces the closing ide tag, so the sample keeps its own reference and gains this second
     * one just before ide closes.
     */
    private static final String SEGUNDA_REFERENCIA =
            "<NFref><refNFe>35240433444555000181550020000009881556677884</refNFe></NFref></ide>";

    @Test
    public void gravaUmaNFeReferenciadaPorChave() throws Exception {
        BancoTeste.limpar();
        String duasReferencias = Amostras.ler("nfeProc.xml").replace("</ide>", SEGUNDA_REFERENCIA);
        // Document 2 has no reference, so only nfe 1 appears in the result.
        String semReferencia = Amostras.ler("enviNFe.xml");
        BancoTeste.executar(em -> {
            em.createNativeQuery("insert into nfe (id, numero_protocolo, data_processamento, cstat) values"
                    + " (1, '135240000000001', now(), 100), (2, '135240000000004', now(), 100)").executeUpdate();
            CFOPMigrationMainTest.documento(em, "documento_nfe", 1, duasReferencias);
            CFOPMigrationMainTest.documento(em, "documento_nfe", 2, semReferencia);
        });
        MEConfig config = MEConfig.getInstance();
        // Cursor at 0 and flag on, so the run starts before document 1.
        config.setProperty("ULTIMA_MIGRACAO_NFEREF_DocumentoNFe", 0);
        config.setProperty("ULTIMA_MIGRACAO_NFEREF_ATIVO_DocumentoNFe", true);

        NFeReferenciadaMain.main(new String[] {"1"});

        List<?> referencias = BancoTeste.emTransacao(em -> em.createNativeQuery(
                "select nfe_id || ':' || chave_acesso from nfe_referenciada order by chave_acesso").getResultList());
        assertEquals(Arrays.asList("1:35240433444555000181550020000009871556677889",
                "1:35240433444555000181550020000009881556677884"), referencias);
        // After the run the flag is off and the cursor stands at 2, the last id processed.
        assertFalse(config.getBoolean("ULTIMA_MIGRACAO_NFEREF_ATIVO_DocumentoNFe", true));
        assertEquals(2L, config.getLong("ULTIMA_MIGRACAO_NFEREF_DocumentoNFe", 0));
    }

    @Test
    public void semCursorGravadoComecaDoPrimeiroDocumento() throws Exception {
        BancoTeste.limpar();
        String nfeProc = Amostras.ler("nfeProc.xml");
        BancoTeste.executar(em -> {
            em.createNativeQuery("insert into nfe (id, numero_protocolo, data_processamento, cstat) values (1, '135240000000001', now(), 100)").executeUpdate();
            CFOPMigrationMainTest.documento(em, "documento_nfe", 1, nfeProc);
        });
        // Removes the cursor property, so main must start from the first document.
        CFOPMigrationMainTest.semCursor("ULTIMA_MIGRACAO_NFEREF_DocumentoNFe");
        MEConfig.getInstance().setProperty("ULTIMA_MIGRACAO_NFEREF_ATIVO_DocumentoNFe", true);

        NFeReferenciadaMain.main(new String[] {"1"});

        assertEquals(1L, BancoTeste.contar("select count(*) from nfe_referenciada where nfe_id = 1"));
    }
}
