/*
 * Checks that choosing the second frame and then the gallery starts EditorTarjetas with "indice" 2
 * and "camara" false, the way a user reaches the editor.
 */
package com.allelix.customframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void aCardAndTheGalleryOpenTheEditor() throws Exception {
        Telefono telefono = new Telefono().empezar().tocar("tarjeta2").tocar("galeria");
        assertTrue(telefono.delante() instanceof EditorTarjetas);
        assertEquals(2, telefono.delante().getIntent().getIntExtra("indice", 0));
        assertFalse(telefono.delante().getIntent().getBooleanExtra("camara", true));
    }
}
