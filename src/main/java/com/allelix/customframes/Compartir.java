/*
 * Full-screen screen that previews one media file and lets the user share it or save a copy. The
 * file's path arrives in the "src" extra and its kind in "tipo" (1 or 2 for an MP4 video, 3 for a
 * JPEG picture). onCreate loads the ads, reads those extras and wires the buttons; onResume puts
 * the media into the container and onPause pauses any video. Saving copies the file into an
 * app-named folder under the public Movies or Pictures directory and asks the media scanner to
 * index it. Both back and home ask for confirmation and then reopen Splash, back also passing
 * restore data.
 */
package com.allelix.customframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Compartir extends Activity{

    /**
     * Values 1 and 2 are handled as video and 3 as a picture; any other value shows nothing, and
     * the share and save buttons then do nothing.
     */
    private int tipo_archivo;
    private String url_archivo;

    private View guardar;
    private View compartir;

    /**
     * Created lazily by cargarVideo and kept for the activity's lifetime, so onPause and onResume
     * can pause and restart the same player.
     */
    VideoView vv;

    private FrameLayout contenedor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, since Android rejects window
        // features once content has been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.compartir);

        //ADS
        InPubli.cargarBanner((ViewGroup) findViewById(R.id.banner));
        InPubli.cargarInter();

        contenedor = (FrameLayout)findViewById(R.id.contenedor);

        // The activity must be started with extras; getExtras returns null otherwise and this line
        // throws. A missing "tipo" reads as 0.
        tipo_archivo = getIntent().getExtras().getInt("tipo");
        url_archivo = getIntent().getExtras().getString("src");

        // The order matters: cargarFuncionalidadInterfaz attaches listeners to the compartir and
        // guardar fields that this call assigns.
        cargarVariablesInterfaz();
        cargarFuncionalidadInterfaz();

    }

    public void cargarVariablesInterfaz(){

        compartir = findViewById(R.id.compartir);
        guardar = findViewById(R.id.guardar);
    }

    /**
     * Runs on every onResume for video types. The null check keeps a second VideoView from being
     * stacked in the container, and start resumes playback after onPause.
     */
    public void cargarVideo(){

        if(vv == null) {
            vv = new VideoView(this);
            vv.setVideoPath(url_archivo);
            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set once the player is prepared, so the preview repeats until the
                    // activity pauses.
                    mp.setLooping(true);

                }
            });

            contenedor.addView(vv);
        }

        vv.start();

    }

    public void cargarFuncionalidadInterfaz(){

        //Back (volver atrás)
        View backButton = findViewById(R.id.atras);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                volver();
            }
        });
        //Home (ir a inicio)
        View homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                home();
            }
        });

        //Compartir (mediacenter)
        compartir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {

                    // Types 1 and 2 are shared as video/mp4 and type 3 as image/jpeg; this mapping
                    // repeats in the pre-N branch below.
                    if(tipo_archivo == 1 || tipo_archivo == 2) {
                        File files = new File(url_archivo);
                        Uri uri = FileProvider.getUriForFile(Compartir.this,
                                "com.allelix.customframes.provider", files);
                        Intent shareIntentc = new Intent(Intent.ACTION_SEND);
                        shareIntentc.setType("video/mp4");
                        shareIntentc.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntentc, "Share"));


                    }else if(tipo_archivo == 3){

                        File files = new File(url_archivo);
                        Uri uri = FileProvider.getUriForFile(Compartir.this,
                                "com.allelix.customframes.provider", files);
                        Intent shareIntentc = new Intent(Intent.ACTION_SEND);
                        shareIntentc.setType("image/jpeg");
                        shareIntentc.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntentc, "Share"));
                    }

                }else {
                    if(tipo_archivo == 1 || tipo_archivo == 2) {
                        Uri uri = Uri.parse("file://" + url_archivo);
                        Intent shareIntentc = new Intent(Intent.ACTION_SEND);
                        shareIntentc.setType("video/mp4");
                        shareIntentc.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntentc, "Share"));
                    }else if(tipo_archivo == 3){

                        final Uri uri = Uri.parse("file://" + url_archivo);
                        final Intent share_intent = new Intent(Intent.ACTION_SEND);
                        share_intent.setType("image/jpeg");
                        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share_intent, "Share"));
                    }
                }

            }

        });

        //Guardar en el medio central (mediacenter)
        guardar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Videos go to Movies/<app_name>/cmatic_video_<millis>.mp4. Failing to create the
                // public directory only shows a toast; the copy is skipped only when the app
                // subfolder cannot be made.
                if(tipo_archivo == 1 || tipo_archivo == 2) {

                    boolean existe_directorio_publico;
                    File carpeta_cmatic;
                    File carpeta_publica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    if (!carpeta_publica.exists()) existe_directorio_publico = carpeta_publica.mkdir();
                    else existe_directorio_publico = true;

                    if(!existe_directorio_publico) {
                        Toast.makeText(Compartir.this, "Error(1) getting directory", Toast.LENGTH_LONG).show();
                    }

                    boolean creado;

                    carpeta_publica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    carpeta_cmatic = new File(carpeta_publica, getString(R.string.app_name));
                    if (!carpeta_cmatic.exists()) creado = carpeta_cmatic.mkdir();
                    else creado = true;
                    if(!creado) {
                        Toast.makeText(Compartir.this, "Error(2) creating directory", Toast.LENGTH_LONG).show();
                    }

                    if(creado){

                        File origen = new File(url_archivo);
                        // The millisecond timestamp gives saves made in different milliseconds
                        // distinct names, so they do not overwrite each other.
                        File destino = new File(carpeta_cmatic, "cmatic_video_" + System.currentTimeMillis() + ".mp4");
                        try {
                            copyFile(origen, destino);

                            // Scanning the new file makes it visible to gallery and media apps
                            // without waiting for a system rescan.
                            MediaScannerConnection.scanFile(Compartir.this, new String[]{destino.getAbsolutePath()},
                                    new String[]{"video/mp4"}, null);
                        } catch (Exception e) {
                            Toast.makeText(Compartir.this, "Error(3) creating file.", Toast.LENGTH_LONG).show();
                            // Returning here keeps the success toast below from appearing after a
                            // failed copy.
                            return;
                        }
                        Toast.makeText(Compartir.this, getText(R.string.toast_guardado) + " " + destino.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();
                    }

                }else if(tipo_archivo == 3){

                    boolean existe_directorio_publico;
                    File carpeta_cmatic;
                    File carpeta_publica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if (!carpeta_publica.exists()) existe_directorio_publico = carpeta_publica.mkdir();
                    else existe_directorio_publico = true;

                    if(!existe_directorio_publico) {
                        Toast.makeText(Compartir.this, "Error(5) getting directory", Toast.LENGTH_LONG).show();
                    }

                    boolean creado;

                    carpeta_publica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    carpeta_cmatic = new File(carpeta_publica, getString(R.string.app_name));
                    if (!carpeta_cmatic.exists()) creado = carpeta_cmatic.mkdir();
                    else creado = true;
                    if(!creado) {
                        Toast.makeText(Compartir.this, "Error(7) creating directory", Toast.LENGTH_LONG).show();
                    }

                    if(creado){

                        File origen = new File(url_archivo);
                        File destino = new File(carpeta_cmatic, "cmatic_picture_" + System.currentTimeMillis() + ".jpg");
                        try {
                            copyFile(origen, destino);

                            MediaScannerConnection.scanFile(Compartir.this, new String[]{destino.getAbsolutePath()},
                            new String[]{"image/jpeg"}, null);
                        } catch (Exception e) {
                            Toast.makeText(Compartir.this, "Error(6) creating file.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(Compartir.this, getText(R.string.toast_guardado) + " " + destino.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
    }

    /**
     * Asks for confirmation; "yes" starts Splash with no extras and finishes this activity, while
     * "no" only dismisses the dialog.
     */
    public void home(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.cancel))
                .setMessage(R.string.discard_changes)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Compartir.this, Splash.class);
                        startActivity(intent);
                        finish();

                    }

                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Like home, but passes restaurar=true and this activity's own "indice" extra (default 1) to
     * Splash. The system back button also comes here.
     */
    public void volver(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.cancel))
                .setMessage(R.string.discard_changes)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Compartir.this, Splash.class);
                        intent.putExtra("restaurar", true);
                        intent.putExtra("indice",  getIntent().getExtras().getInt("indice", 1));
                        startActivity(intent);
                        finish();

                    }

                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Creates any missing parent folders and the destination file, then copies the whole source
     * through file channels from position 0 up to the source size. Opening the output stream
     * truncates an existing destination. A missing source throws an IOException, which callers
     * turn into an error toast.
     */
    public static void copyFile(File origen, File destino) throws IOException


    {
        if(!destino.getParentFile().exists()) destino.getParentFile().mkdirs();
        if(!destino.exists())destino.createNewFile();

        FileChannel entrada = null;
        FileChannel salida = null;
        try
        {
            entrada = new FileInputStream(origen).getChannel();
            salida = new FileOutputStream(destino).getChannel();
            salida.transferFrom(entrada, 0, entrada.size());
        }
        finally
        {
            // Both channels are closed in finally, so a failed transfer still releases whichever
            // of them was opened.
            if(entrada != null) entrada.close();
            if(salida != null) salida.close();
        }
    }

    /**
     * Decodes the picture at full size into a new ImageView; decodeFile returns null for an
     * unreadable file, which leaves the view empty. onResume adds it only while the container is
     * empty.
     */
    public void cargarFoto(){
        ImageView imageView = new ImageView(this);
        Bitmap bMap = BitmapFactory.decodeFile(url_archivo);
        imageView.setImageBitmap(bMap);

        contenedor.addView(imageView);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pausing here stops playback while the screen is hidden; onResume calls cargarVideo,
        // which restarts it.
        if(vv != null)vv.pause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first onResume follows onCreate, so the media is first shown here rather than in
        // onCreate.
        if(tipo_archivo == 1 || tipo_archivo == 2)cargarVideo();
        if(tipo_archivo == 3 && contenedor.getChildCount() == 0)cargarFoto();
    }

    @Override
    public void onBackPressed(){
        volver();
    }
}
