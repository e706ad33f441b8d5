/*
 * Drives the editor as a user would, through Telefono from Splash: choosing a source, answering
 * the camera or gallery, dragging the handles, toggling decorations and saving. Saving a video is
 * checked with the ffprobe tool, which must be on the path. The last test goes on into Compartir
 * and back to check that the editor returns as it was left.
 */
package com.allelix.customframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTarjetasTest {

    /**
     * Writes a one-colour JPEG of the given size at quality 90 to a new temp file.
     */
    static File foto(int ancho, int alto) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3F51B5);
        File file = File.createTempFile("foto", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static Telefono conFoto() throws Exception {
        // The usual start: Splash, the gallery, and a 400x300 photo as the answer.
        return new Telefono().empezar().tocar("galeria").responder(foto(400, 300));
    }

    static EditorTarjetas editor(Telefono telefono) {
        return (EditorTarjetas) telefono.delante();
    }

    @Test
    public void theGalleryAndTheCameraAnswerIntoTheViewport() throws Exception {
        assertEquals(1, editor(conFoto()).vp.capas.size());

        Telefono telefono = new Telefono().empezar().tocar("camara").responder(foto(3000, 2000));
        Bitmap capa = editor(telefono).vp.capas.get(0).imagen;
        // A 3000x2000 camera photo comes in with its long side at 1500 and its 3:2 shape kept.
        assertEquals(1500, capa.getWidth());
        assertEquals(1000, capa.getHeight());

        telefono = new Telefono().empezar().tocar("galeria").responder(null);
        assertTrue(editor(telefono).vp.capas.isEmpty());
        assertNull(ShadowToast.getLatestToast());

        File texto = File.createTempFile("nofoto", ".jpg");
        // Text in a .jpg file can't be decoded: no layer, and a toast starting with LOW MEMORY.
        Files.write(texto.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        telefono = new Telefono().empezar().tocar("galeria").responder(texto);
        assertTrue(editor(telefono).vp.capas.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LOW MEMORY"));
    }

    @Test
    public void theHandlesMoveTurnPlaceAndRemoveThePhoto() throws Exception {
        Telefono telefono = conFoto();
        In_ViewPort vp = editor(telefono).vp;
        In_ViewPort.Capa capa = vp.capas.get(0);
        int[] origen = new int[2];
        // The drags go through the activity in window coordinates, while capa.x and capa.y are
        // relative to the view, so its window offset is added.
        vp.getLocationInWindow(origen);
        float x = origen[0] + capa.x, y = origen[1] + capa.y;

        // Dragging from the centre moves the layer by the same 40 pixels, within half a pixel.
        telefono.arrastrar(x, y, x + 40, y + 20);
        assertEquals(x + 40, origen[0] + capa.x, 0.5f);

        float[] rotar = vp.esquina(capa, 1, 1);
        float escala = capa.escala;
        // Dragging the rotar corner 60 left and 20 down must change both the angle and the scale.
        telefono.arrastrar(origen[0] + rotar[0], origen[1] + rotar[1], origen[0] + rotar[0] - 60, origen[1] + rotar[1] + 20);
        assertNotEquals(0, capa.angulo, 1);
        assertNotEquals(escala, capa.escala, 0.01f);

        float[] aceptar = vp.esquina(capa, -1, -1);
        // A drag of length zero is a tap: on aceptar it deselects, and the test requires that a
        // tap on the body then selects nothing.
        telefono.arrastrar(origen[0] + aceptar[0], origen[1] + aceptar[1], origen[0] + aceptar[0], origen[1] + aceptar[1]);
        assertNull(vp.seleccionada);
        telefono.arrastrar(origen[0] + capa.x, origen[1] + capa.y, origen[0] + capa.x, origen[1] + capa.y);
        assertNull(vp.seleccionada);

        vp.addLayer(telefono.delante(), capa.imagen);
        float[] cerrar = vp.esquina(vp.seleccionada, 1, -1);
        // addLayer makes a second, selected layer; a tap on its cerrar handle removes it and
        // leaves the first.
        telefono.arrastrar(origen[0] + cerrar[0], origen[1] + cerrar[1], origen[0] + cerrar[0], origen[1] + cerrar[1]);
        assertEquals(1, vp.capas.size());
    }

    @Test
    public void aDecorationTogglesItsSlot() throws Exception {
        Telefono telefono = conFoto().tocar("b_regalos");
        ImageView izquierda = editor(telefono).animacionIzq;
        assertEquals(R.drawable.regalo40, shadowOf(izquierda.getDrawable()).getCreatedFromResId());
        // A second tap on the same button empties the slot: animacionIzquierda goes back to 0 and
        // the drawable changes.
        telefono.tocar("b_regalos");
        assertEquals(0, editor(telefono).animacionIzquierda);
        assertNotEquals(R.drawable.regalo40, shadowOf(izquierda.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savingAVideoGivesAnMp4OfTheChosenSize() throws Exception {
        // Each case: the button, the "tipo" Compartir must get, and the csv line ffprobe must
        // print for the video stream, as codec type, width and height; an audio stream is required
        // too.
        String[][] casos = {{"guardar_low", "1", "video,720,480"}, {"guardar_high", "2", "video,1080,720"}};
        for (String[] caso : casos) {
            Telefono telefono = conFoto().tocar(caso[0]);
            assertTrue(telefono.delante() instanceof Compartir);
            assertEquals(Integer.parseInt(caso[1]), telefono.delante().getIntent().getIntExtra("tipo", 0));
            String src = telefono.delante().getIntent().getStringExtra("src");
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,width,height", "-of", "csv=p=0", src).start();
            String salida = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(salida, salida.contains(caso[2]) && salida.contains("audio"));
        }

        Telefono telefono = conFoto();
        File carpeta = new File(telefono.delante().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Custom Frames");
        File video = new File(carpeta, "cmatic_video.mp4");
        // Replaces the video saved by the loop above with a folder of the same name, so the next
        // save must fail; both steps must succeed first.
        assertTrue(video.delete() && video.mkdir());
        telefono.tocar("guardar_low");
        assertTrue(telefono.delante() instanceof EditorTarjetas);
        assertEquals("Error 12: Error saving video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAPictureGivesAJpegOfTheCard() throws Exception {
        Telefono telefono = conFoto();
        EditorTarjetas editor = editor(telefono);
        // Read before saving, since the saved JPEG must be as wide as contenido.
        int ancho = editor.contenido.getWidth();
        telefono.tocar("guardar_imagen");
        assertNull(editor.vp.seleccionada);
        assertTrue(telefono.delante() instanceof Compartir);
        assertEquals(3, telefono.delante().getIntent().getIntExtra("tipo", 0));
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(telefono.delante().getIntent().getStringExtra("src"), opciones);
        assertEquals("image/jpeg", opciones.outMimeType);
        assertEquals(ancho, opciones.outWidth);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        // No keeps the editor; back pressed directly needs esperar to settle before Yes leads to
        // Splash.
        Telefono telefono = conFoto().tocar("atras").dialogo(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(telefono.delante() instanceof EditorTarjetas);
        telefono.delante().onBackPressed();
        telefono.esperar().dialogo(AlertDialog.BUTTON_POSITIVE);
        assertTrue(telefono.delante() instanceof Splash);
    }

    @Test
    public void backFromCompartirRestoresTheDecorations() throws Exception {
        // Frame 3, a photo, the sled and the confetti, a saved picture, then back from Compartir
        // with Yes: the editor must return with frame 3, the left slot at 3 showing trineo20, the
        // background slot at 0 and the gallery as source.
        Telefono telefono = new Telefono().empezar().tocar("tarjeta3").tocar("galeria").responder(foto(400, 300))
                .tocar("b_trineo").tocar("b_confeti").tocar("guardar_imagen")
                .tocar("atras").dialogo(AlertDialog.BUTTON_POSITIVE);
        EditorTarjetas editor = editor(telefono);
        assertEquals(3, editor.numTarjeta);
        assertEquals(3, editor.animacionIzquierda);
        assertEquals(0, editor.animacionFondo);
        assertEquals(R.drawable.trineo20, shadowOf(editor.animacionIzq.getDrawable()).getCreatedFromResId());
        assertFalse(editor.getIntent().getBooleanExtra("camara", false));
    }
}
