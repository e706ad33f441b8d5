/*
 * Robolectric tests of Compartir, opened the way the editor opens it: "tipo" 1 for a video or 3
 * for a picture, "indice", and "src", the path of the file shown. They check that a video loops,
 * that a picture stays a single view after pause and resume, that sharing sends a chooser around a
 * content URI, that saving copies the file into public Pictures, and that Home with Yes starts a
 * Splash with no restore extra.
 */
package com.allelix.customframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class CompartirTest {

    File foto;

    /** Opens Compartir as the editor does, on a picture in the app's own files. */
    Telefono abrir(int tipo) throws Exception {
        File carpeta = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        foto = new File(carpeta, "image_cmatic.jpg");
        // Always the same name, so REPLACE_EXISTING lets each call overwrite the copy of a 300x200
        // JPEG.
        Files.copy(EditorTarjetasTest.foto(300, 200).toPath(), foto.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Compartir.class)
                .putExtra("tipo", tipo).putExtra("indice", 2).putExtra("src", foto.getAbsolutePath());
        return new Telefono().abrir(intent);
    }

    @Test
    public void showsTheVideoLoopingOrThePhoto() throws Exception {
        Compartir compartir = (Compartir) abrir(1).delante();
        VideoView vv = (VideoView) ((ViewGroup) compartir.findViewById(R.id.contenedor)).getChildAt(0);
        // For tipo 1 the first child of contenedor is a VideoView playing src.
        assertEquals(foto.getAbsolutePath(), shadowOf(vv).getVideoPath());
        MediaPlayer mp = new MediaPlayer();
        // Hands the prepared listener a fresh player; the test then requires that the listener
        // turned looping on.
        shadowOf(vv).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());

        Telefono telefono = abrir(3);
        ViewGroup contenedor = telefono.delante().findViewById(R.id.contenedor);
        // 300 is the width of the photo made in abrir.
        assertEquals(300, ((ImageView) contenedor.getChildAt(0)).getDrawable().getIntrinsicWidth());
        telefono.controlador.pause().resume();
        // A pause and resume must not add a second view.
        assertEquals(1, contenedor.getChildCount());
    }

    @Test
    public void shareSendsAChooserWithAContentUri() throws Exception {
        Telefono telefono = abrir(3).tocar("compartir");
        // Telefono keeps intents for other apps in enviados, so the chooser is the first one sent.
        Intent chooser = telefono.enviados.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/jpeg", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.allelix.customframes.provider", uri.getAuthority());
        // Reading through the content URI must give the same bytes as the file.
        try (InputStream in = telefono.delante().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(foto.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void saveCopiesIntoPublicPictures() throws Exception {
        Telefono telefono = abrir(3).tocar("guardar");
        File carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Custom Frames");
        File[] copias = carpeta.listFiles();
        assertEquals(1, copias.length);
        // One copy, named cmatic_picture_ plus digits, equal byte for byte, passed to the media
        // scanner and reported in a toast.
        assertTrue(copias[0].getName().matches("cmatic_picture_\\d+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(foto.toPath()), Files.readAllBytes(copias[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copias[0].getAbsolutePath()));
        assertEquals("Saved in " + copias[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeWithYesOpensAFreshSplash() throws Exception {
        Telefono telefono = abrir(1).tocar("home").dialogo(AlertDialog.BUTTON_POSITIVE);
        assertTrue(telefono.delante() instanceof Splash);
        assertFalse(telefono.delante().getIntent().hasExtra("restaurar"));
    }
}
