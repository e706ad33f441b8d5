/*
 * Plays the host's side for Robolectric tests: one ActivityController holds the activity in front,
 * and every action, whether a tap, a dialog button, an answer to the camera or gallery, or a drag,
 * ends in esperar. esperar runs the main looper until the app settles, opens any activity of this
 * package that the app started, keeps intents for other apps in enviados, and remembers a camera
 * or gallery request in pendiente for responder. ejecutar reads steps from the pasos property and
 * records each screen with mostrar.
 */
package com.allelix.customframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part, as a phone would do it: starts Splash, passes on the steps, starts each activity
 * that the app asks for, answers the camera and the gallery, and shows the screen. Run with
 * -Dtest=Telefono -Dpasos="tap:galeria;picture:foto.jpg;..." (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Telefono {

    /**
     * Only the activity in front; abrir replaces it.
     */
    ActivityController<? extends Activity> controlador;
    /**
     * The last camera or gallery request; responder needs it set and clears it.
     */
    Intent pendiente;
    /**
     * Intents sent to other apps, in order; mostrar prints and empties the list.
     */
    List<Intent> enviados = new ArrayList<>();
    /**
     * The toast count at the last mostrar, so only new toasts are printed.
     */
    int toastsVistos;

    /** A fresh process: FileProvider's static cache of roots would point at an earlier run's folders. */
    public Telefono() throws Exception {
        // Reads the private static sCache through reflection and clears it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    Activity delante() {
        return controlador.get();
    }

    Telefono abrir(Intent intent) throws Exception {
        if (controlador != null) {
            // The old activity is paused and stopped, and destroyed only if it is finishing.
            controlador.pause().stop();
            if (delante().isFinishing()) controlador.destroy();
        }
        // The intent must name its component, and that class must extend Activity or asSubclass
        // throws.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new activity through create, start and resume.
        controlador = Robolectric.buildActivity(clase, intent).setup();
        return esperar();
    }

    Telefono empezar() throws Exception {
        return abrir(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    /**
     * Runs the main looper, clock advancing, until it is idle and the app's own threads (new ones
     * with default names) have ended; opens what the app started.
     */
    Telefono esperar() throws Exception {
        // Threads alive now don't count as the app's work, only ones started later.
        Set<Thread> antes = new HashSet<>(Thread.getAllStackTraces().keySet());
        long limite = System.currentTimeMillis() + 180_000;
        while (System.currentTimeMillis() < limite) {
            // Moves the looper clock 50 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent siguiente = shadowOf(delante()).getNextStartedActivity();
            // An activity of this package is opened at once; abrir calls esperar again for it.
            if (siguiente != null && siguiente.getComponent() != null
                    && siguiente.getComponent().getPackageName().equals(delante().getPackageName()))
                return abrir(siguiente);
            if (siguiente != null) {
                enviados.add(siguiente);
                // Only camera and gallery requests become pendiente; a share chooser stays in
                // enviados alone.
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(siguiente.getAction())
                        || Intent.ACTION_GET_CONTENT.equals(siguiente.getAction())) pendiente = siguiente;
            }
            boolean ocupado = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                ocupado |= !antes.contains(t) && t.isAlive() && t.getName().startsWith("Thread-");
            // Still busy while any task is scheduled on the main looper.
            ocupado |= !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
            if (!ocupado) return this;
            // Real time for the app's threads to run; after 180 s without settling, the run fails.
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not settle");
    }

    Telefono tocar(String id) throws Exception {
        // The view is looked up by its resource name, as written in the steps.
        View v = delante().findViewById(delante().getResources().getIdentifier(id, "id", delante().getPackageName()));
        v.performClick();
        return esperar();
    }

    Telefono dialogo(int boton) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        return esperar();
    }

    /** Answers the camera or the gallery: with a picture, or cancelled when foto is null. */
    Telefono responder(File foto) throws Exception {
        Intent respuesta = null;
        int codigo = Activity.RESULT_CANCELED;
        // The camera gets the bytes written to its EXTRA_OUTPUT URI and no data intent; the
        // gallery gets the file's URI as data; a null foto cancels.
        if (foto != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(pendiente.getAction())) {
            Uri destino = pendiente.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = delante().getContentResolver().openOutputStream(destino)) {
                out.write(Files.readAllBytes(foto.toPath()));
            }
            codigo = Activity.RESULT_OK;
        } else if (foto != null) {
            respuesta = new Intent().setData(Uri.fromFile(foto));
            codigo = Activity.RESULT_OK;
        }
        shadowOf(delante()).receiveResult(pendiente, codigo, respuesta);
        pendiente = null;
        return esperar();
    }

    Telefono arrastrar(float x1, float y1, float x2, float y2) throws Exception {
        long t = SystemClock.uptimeMillis();
        delante().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves on a straight line: from x 100 to 140 they fall at 104, 108 and so on up to
        // 140, then the up at the end point.
        for (int i = 1; i <= 10; i++)
            delante().dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        delante().dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
        return esperar();
    }

    void mostrar(int n, String paso) throws Exception {
        // Prints the front activity and its extras, copies any "src" file beside the screenshots,
        // prints the newest toast if one appeared, any showing dialog and the intents sent, then
        // saves the whole window as n.png in target/pantallas.
        Bundle extras = delante().getIntent().getExtras();
        System.out.println("== " + n + " " + paso + ": " + delante().getClass().getSimpleName() + " " + extras);
        File carpeta = new File("target/pantallas");
        carpeta.mkdirs();
        if (extras != null && extras.getString("src") != null) {
            File src = new File(extras.getString("src"));
            Files.copy(src.toPath(), new File(carpeta, src.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (ShadowToast.shownToastCount() > toastsVistos)
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        toastsVistos = ShadowToast.shownToastCount();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing())
            System.out.println("   dialog: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
        for (Intent i : enviados)
            System.out.println("   sent: " + i + " " + i.getExtras());
        enviados.clear();
        View raiz = delante().getWindow().getDecorView();
        Bitmap pantalla = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(pantalla));
        File png = new File(carpeta, n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            pantalla.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getAbsolutePath());
    }

    @Test
    public void ejecutar() throws Exception {
        empezar();
        mostrar(0, "start");
        int n = 1;
        // Steps are split on semicolons and their parts on colons, so a picture path can't contain
        // a colon; blank steps are skipped and an unknown one stops the run.
        for (String paso : System.getProperty("pasos", "").split(";")) {
            if (paso.isBlank()) continue;
            String[] p = paso.trim().split(":");
            switch (p[0]) {
                case "tap": tocar(p[1]); break;
                case "yes": dialogo(AlertDialog.BUTTON_POSITIVE); break;
                case "no": dialogo(AlertDialog.BUTTON_NEGATIVE); break;
                case "back": delante().onBackPressed(); esperar(); break;
                case "picture": responder(new File(p[1])); break;
                case "cancel": responder(null); break;
                // drag takes four numbers in window coordinates.
                case "drag": arrastrar(Float.parseFloat(p[1]), Float.parseFloat(p[2]),
                        Float.parseFloat(p[3]), Float.parseFloat(p[4])); break;
                default: throw new IllegalArgumentException("unknown step " + paso);
            }
            mostrar(n++, paso.trim());
        }
    }
}
