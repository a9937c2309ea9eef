/*
 * Tests that a long stored through the MEConfig singleton is read back by a fresh MEConfig built
 * through its no-arg constructor, made accessible by reflection. Also checks that missing or
 * non-numeric values fall back to the given defaults.
 */
package br.com.zenmeren.nfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class MEConfigTest {

    @Test
    public void cursorSobreviveAUmNovoMEConfig() throws Exception {
        // The nanoTime suffix makes the key unique per run, so values left by earlier runs cannot
        // satisfy the asserts.
        String chave = "ULTIMA_MIGRACAO_Teste" + System.nanoTime();
        MEConfig.getInstance().setProperty(chave, 1234L);
        assertEquals(1234L, MEConfig.getInstance().getLong(chave, Long.MAX_VALUE));

        Constructor<MEConfig> construtor = MEConfig.class.getDeclaredConstructor();
        construtor.setAccessible(true);
        MEConfig reiniciado = construtor.newInstance();

        assertEquals(1234L, reiniciado.getLong(chave, Long.MAX_VALUE));
        assertEquals(Long.MAX_VALUE, reiniciado.getLong(chave + "_AUSENTE", Long.MAX_VALUE));
        // The value is written through the fresh instance, yet the singleton then sees it. Since
        // it is not numeric, getLong returns the default and getBoolean returns false.
        reiniciado.setProperty(chave, "nao numerico");
        assertEquals(Long.MAX_VALUE, MEConfig.getInstance().getLong(chave, Long.MAX_VALUE));
        assertFalse(MEConfig.getInstance().getBoolean(chave, Boolean.FALSE));
    }
}
