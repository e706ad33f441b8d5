/*
 * Card editor screen: it shows a frame picked by the "indice" extra, lets the user add a picture
 * through CargarImagen as an In_ViewPort layer, and toggles three animated decoration slots whose
 * choices live in animacionFondo, animacionDerecha and animacionIzquierda. Saving an image
 * snapshots the contenido view once to a JPEG. Saving a video steps indiceGuardado from 1 to
 * NUM_DIAPOSITIVAS, swapping each slot's drawable and capturing contenido into numbered JPEGs,
 * then hands the sequence and a bundled MP3 to FFmpeg. The progress overlay covers 0–50% for frame
 * capture and 50–99% for encoding. When encoding ends, the temp folder is removed and Compartir
 * opens with the saved file.
 */
package com.allelix.customframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditorTarjetas extends Activity{
	Typeface fuente_interfaz;
	/**
	 * Frames captured per video; at the 8 fps input rate given to FFmpeg, 59 frames last about 7.4
	 * seconds.
	 */
	private static int NUM_DIAPOSITIVAS = 59;
	/**
	 * Output size of each captured frame: the LOW pair is used only when accion_guardar is 1, and
	 * every other value gets the HIGH pair.
	 */
	private static int RESOLUCION_X_LOW = 720;
	private static int RESOLUCION_Y_LOW = 480;
	private static int RESOLUCION_X_HIGH = 1080;
	private static int RESOLUCION_Y_HIGH = 720;
	CargarImagen ci;
	FrameLayout contenedor, contenido, contenedor_viewport;
	ImageView tarjeta, animacionIzq, animacionCentro, animacionDer, barra_porcentaje, filtro, marco, papa_noel;
	View contenedor_animacion_cargando, cargando;
	In_ViewPort vp;
	/**
	 * Slot choices, with 0 meaning empty: fondo 1 is confeti; derecha 1 is arbol and 2 is ninoneu;
	 * izquierda 1 is casa, 2 is regalo and 3 is trineo, as the drawable prefixes in ajustarFondos
	 * and actualizarFrame show.
	 */
	int animacionFondo, animacionDerecha, animacionIzquierda;
	/**
	 * indiceGuardado counts captured frames during a video save; numTarjeta comes from the
	 * launching intent, picks the fondo_<n>_1 frame drawable and is passed on to Compartir.
	 */
	int indiceGuardado = 1, numTarjeta = 1;
	long tiempo;
	TextView porcentaje;
	File carpeta, carpetaTemporal, videoGenerado;
	/**
	 * Set by guardar, so a second tap on a save button while frames are being produced returns at
	 * once.
	 */
	boolean guardando = false;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	FFmpeg ffmpeg;
	int accion_guardar = 1; //1  guardar(low), 2 guardar(high), 3 guardar imagen
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen flag plus no title; requestWindowFeature must run before setContentView or
		// Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editor_tarjetas);

		numTarjeta = getIntent().getExtras().getInt("indice");
		sp = getSharedPreferences("prefs",MODE_PRIVATE);
		ed = sp.edit();
		inicializarFFmpeg();
		// cargarVariablesInterfaz runs before restaurarTarjeta because it creates vp and sets
		// every slot to 1, which restaurarTarjeta then uses as its fallback.
		cargarVariablesInterfaz();
		cargarFuncionalidadInterfaz();
		// With "restaurar", slot choices come back from the prefs written by ajustarFondosPrevio,
		// and any exception just keeps the defaults. Without it the prefs are wiped, so an earlier
		// card's choices don't return.
		if(getIntent().hasExtra("restaurar")==true)
			try{restaurarTarjeta();}catch(Exception e){}
		else//empiezo de 0
		{
			ed.clear();ed.commit();
		}
		// View sizes are zero until the first layout pass, so the card is sized inside this
		// callback. The listener removes itself because setLayoutParams triggers another layout,
		// which would otherwise resize the card again on every pass.
		contenedor.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout() {
				contenedor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ajustarTamanyoTarjeta();
				InPubli.cargarBanner((ViewGroup)findViewById(R.id.banner));
			}
		});
		// The "camara" extra decides whether CargarImagen takes the picture from the camera or
		// from the gallery.
		if(getIntent().getExtras().getBoolean("camara")==true)
			ci = new CargarImagen(EditorTarjetas.this, "camara", getString(R.string.app_name));
		else
			ci = new CargarImagen(EditorTarjetas.this, "galeria", getString(R.string.app_name));
	}
	public void inicializarFFmpeg()
	{
		// Only a failed load is reported to the user; the other callbacks do nothing.
		ffmpeg = FFmpeg.getInstance(EditorTarjetas.this);
		try{
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() 
			{
				@Override
				public void onStart() {
				}
				@Override
				public void onFailure() {
					Toast.makeText(EditorTarjetas.this, "Error 10: Video encoder not available.",Toast.LENGTH_LONG).show();
				}
				@Override
				public void onSuccess() {	
				}
				@Override
				public void onFinish() {
				}
			});
		}catch (FFmpegNotSupportedException e){
			Toast.makeText(EditorTarjetas.this, "Error 10: Video encoder not available.",Toast.LENGTH_LONG).show();
		}
	}
	public void cargarFuncionalidadInterfaz(){
		// Home leaves without the discard confirmation that the back arrow and the back key show.
		findViewById(R.id.home).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {	
			Intent intent = new Intent(EditorTarjetas.this,Splash.class);
			startActivity(intent);
			finish();
		}});
		findViewById(R.id.atras).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {	
			volver();
		}});
		// accion_guardar is set first because guardarParte1 reads it to pick the resolution and it
		// is passed to Compartir as "tipo"; ajustarFondosPrevio stores the choices and resets
		// every slot to its first frame before capture starts.
		findViewById(R.id.guardar_low).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {	
			accion_guardar = 1;
			ajustarFondosPrevio();
			guardar();
		}});
		findViewById(R.id.guardar_high).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {	
			accion_guardar = 2;
			ajustarFondosPrevio();
			guardar();
		}});
		findViewById(R.id.guardar_imagen).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {	
			accion_guardar = 3;
			ajustarFondosPrevio();
			guardar_imagen();
		}});
		// Each decoration button selects its value in its slot, and pressing it again when it is
		// already selected empties the slot. casa, regalos and trineo share the left slot, so
		// choosing one replaces the others, just as arbol and munyeco share the right.
		findViewById(R.id.b_arbol).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			if(animacionDerecha!=1)animacionDerecha = 1;
			else animacionDerecha = 0;
			ajustarFondos();
		}});
		findViewById(R.id.b_casa).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			if(animacionIzquierda!=1)animacionIzquierda = 1;
			else animacionIzquierda = 0;
			ajustarFondos();
		}});
		findViewById(R.id.b_regalos).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			if(animacionIzquierda!=2)animacionIzquierda = 2;
			else animacionIzquierda = 0;
			ajustarFondos();
		}});
		findViewById(R.id.b_confeti).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			if(animacionFondo!=1)animacionFondo = 1;
			else animacionFondo = 0;
			ajustarFondos();
		}});
		findViewById(R.id.b_munyeco).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			if(animacionDerecha!=2)animacionDerecha = 2;
			else animacionDerecha = 0;
			ajustarFondos();
		}});
		findViewById(R.id.b_trineo).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			if(animacionIzquierda!=3)animacionIzquierda = 3;
			else animacionIzquierda = 0;
			ajustarFondos();
		}});
		// An empty listener makes the loading overlay consume taps, so the buttons underneath
		// can't start anything during a save.
		findViewById(R.id.cargando).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {}});

	}
	public void inicializarCarpeta()
	{
		boolean guardado = true;
		// The folder lives in the app-specific external Movies directory. mkdir creates one level
		// only, and the temp folder is attempted only if the parent exists or was just made.
		carpeta = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), getString(R.string.app_name));
		if(!carpeta.exists())
			guardado = carpeta.mkdir();
		carpetaTemporal = new File(carpeta, "temp");
		if(guardado == true && !carpetaTemporal.exists())
			guardado = carpetaTemporal.mkdir();
		if(guardado == false)
			Toast.makeText(EditorTarjetas.this, "Error creating folder.",Toast.LENGTH_LONG).show();
	}
	public void guardar_imagen()
	{
		// Capture waits 20 ms after desseleccionar so the view can redraw first. The worker thread
		// only posts back, so the snapshot and the file write run on the UI thread. Because
		// ajustarFondosPrevio ran just before, the image shows each slot's first frame.
		vp.desseleccionar();
		new Handler().postDelayed(new Runnable() 
		{				
			public void run() 
			{
				final Runnable r = new Runnable() 
				{    
					public void run() 
					{
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									Bitmap img = GuardarImagen.getBitmapFromView(contenido);
									inicializarCarpeta();
									// The file name is fixed, so each image save overwrites the
									// previous one.
									FileOutputStream fio = new FileOutputStream(carpeta.getAbsolutePath()+"/image_cmatic.jpg");
									img.compress(CompressFormat.JPEG, 95, fio);
									fio.close();
									Intent intent = new Intent(EditorTarjetas.this, Compartir.class);
									intent.putExtra("tipo", accion_guardar);
									intent.putExtra("indice", numTarjeta);
									intent.putExtra("src", carpeta.getAbsolutePath()+"/image_cmatic.jpg");
									startActivity(intent);
									finish();
								}catch(Exception e){
									Toast.makeText(EditorTarjetas.this, "Error(4) saving image.",Toast.LENGTH_LONG).show();
								}
							}});
					}    
				}; 
				Thread t = new Thread(r);
				t.start();
			}    
		},20); 
	}
	public void guardar()
	{
		if(guardando)
			return;
		guardando = true;
		tiempo = System.currentTimeMillis();
		inicializarCarpeta();
		cargando.setVisibility(View.VISIBLE);
		porcentaje.setVisibility(View.VISIBLE);
		barra_porcentaje.setVisibility(View.VISIBLE);
		// Reset to 0 so guardarParte1 numbers this run's frames from 01.
		indiceGuardado = 0;
		vp.desseleccionar();
		guardarParte1();
	}
	public void guardarParte2()
	{
		try
		{
			// img%02d is FFmpeg's numbered-image pattern and matches the img01…img59 names that
			// guardarParte1 writes.
			File imagenes = new File(carpetaTemporal,"img"+"%02d"+".jpg");
			videoGenerado = new File(carpeta, "cmatic_video.mp4");
			// If the asset copy fails, extraerAudio returns null, and getAbsolutePath then throws
			// into the catch below, giving Error 11.
			File audio = extraerAudio();

			// -r 8/1 reads the stills at 8 per second, and -shortest stops at whichever of video
			// or audio ends first. fps=25 duplicates frames to a 25 fps output, yuv420p keeps the
			// H.264 stream playable on common players, and -y overwrites an earlier
			// cmatic_video.mp4. Example: 59 stills at 8 fps last 7.375 s, about 184 output frames
			// if the audio is longer.
			String comando[] = new String[]{"-y","-r","8/1",
					"-i",
					imagenes.getAbsolutePath(),
					"-i",
					audio.getAbsolutePath(),
					"-shortest",
					"-c:v","libx264",
					"-vf", "fps=25",
					"-pix_fmt", "yuv420p",
					videoGenerado.getAbsolutePath()
			};
			execFFmpegBinary(comando);
		}catch(Exception e){
			runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(EditorTarjetas.this, "Error 11: Error saving files.",Toast.LENGTH_LONG).show();}});
		}
	}
	public File extraerAudio()
	{
		try
		{
			// Assets sit inside the APK and have no file path, so the MP3 is copied into the temp
			// folder for FFmpeg to read; eliminarCarpetaTemporal later deletes it with the frames.
			InputStream in = getAssets().open("audio.mp3");
			File output = new File(carpetaTemporal, "audio.mp3");
			OutputStream out = new FileOutputStream(output);

			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			return output;
		}catch(Exception e){
			return null;
		}
	}
	/**
	 * Handles one frame per call: it captures contenido, saves it and advances the drawables. It
	 * then schedules itself again through a 20 ms delay and a worker thread that posts back, so
	 * the view redraws between captures and every call still runs on the UI thread. Once
	 * indiceGuardado reaches 59, it starts encoding instead.
	 */
	public void guardarParte1()
	{
		if(indiceGuardado>=NUM_DIAPOSITIVAS)
			guardarParte2();
		else
		{
			indiceGuardado++;

			// Capture comes before actualizarFrame, so each file shows the drawables set on the
			// previous pass. img01 and img02 both show the first frames set by
			// ajustarFondosPrevio, and img03 shows frame 2.
			Bitmap img = GuardarImagen.getBitmapFromView(contenido);
			int ancho = RESOLUCION_X_HIGH,alto = RESOLUCION_Y_HIGH;
			if(accion_guardar==1)
			{
				ancho = RESOLUCION_X_LOW;
				alto = RESOLUCION_Y_LOW;
			}

			img = getResizedBitmap(img, ancho, alto);

			FileOutputStream fio = null;
			try{
				// Zero-pads to two digits to match %02d: 5 gives img05.jpg and 12 gives img12.jpg.
				String url = "img0"+indiceGuardado+".jpg";
				if(indiceGuardado>=10)
					url = "img"+indiceGuardado+".jpg";
				fio = new FileOutputStream(new File(carpetaTemporal, url));
				img.compress(CompressFormat.JPEG, 85, fio);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(fio!=null)
					try{fio.close();} catch (IOException e) {e.printStackTrace();}
			}
			runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
					actualizarFrame();
					// Frame capture fills the first half of the bar: frame 30 gives (30/59)*50 =
					// 25.4, shown as 25%.
					actualizarPorcentajeCargando((int) ((indiceGuardado/(float)NUM_DIAPOSITIVAS)*50));


					new Handler().postDelayed(new Runnable() 
					{				
						public void run() 
						{
							final Runnable r = new Runnable() 
							{    
								public void run() 
								{
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											guardarParte1();
										}});
								}    
							}; 
							Thread t = new Thread(r);
							t.start();
						}    
					},20); 
				}});
		}
	}
	public void actualizarPorcentajeCargando(int porc)
	{
		// Clamped to 0..99, so the text never reads 100%. The bar image is cargando0 to
		// cargando47: 50% maps to cargando24 and 99% to cargando47.
		porc = Math.min(99, Math.max(0, porc));
		porcentaje.setText(""+porc+"%");
		barra_porcentaje.setImageResource(getResources().getIdentifier("cargando"+((int)(porc*0.48f)) , "drawable", getPackageName()));
	}
	public void actualizarFrame()
	{
		// Each animation advances one drawable per frame and then holds its last one. confeti
		// stops at 54; arbol, ninoneu and casa at 30; regalo at 40; trineo at 20. Slot values
		// outside the listed cases leave the image as it is.
		if(animacionFondo==1)
			animacionCentro.setImageResource(getResources().getIdentifier("confeti"+Math.min(indiceGuardado, 54) , "drawable", getPackageName()));
		switch(animacionDerecha)
		{
		case 1:
			if(indiceGuardado<=30)
				animacionDer.setImageResource(getResources().getIdentifier("arbol"+indiceGuardado , "drawable", getPackageName()));
			else
				animacionDer.setImageResource(getResources().getIdentifier("arbol30" , "drawable", getPackageName()));
			break;
		case 2:
			if(indiceGuardado<=30)
				animacionDer.setImageResource(getResources().getIdentifier("ninoneu"+indiceGuardado , "drawable", getPackageName()));
			else
				animacionDer.setImageResource(getResources().getIdentifier("ninoneu30" , "drawable", getPackageName()));
			break;
		}
		switch(animacionIzquierda)
		{
		case 1:
			if(indiceGuardado<=30)
				animacionIzq.setImageResource(getResources().getIdentifier("casa"+indiceGuardado , "drawable", getPackageName()));
			else
				animacionIzq.setImageResource(getResources().getIdentifier("casa30" , "drawable", getPackageName()));
			break;
		case 2:
			if(indiceGuardado<=40)
				animacionIzq.setImageResource(getResources().getIdentifier("regalo"+indiceGuardado , "drawable", getPackageName()));
			else
				animacionIzq.setImageResource(getResources().getIdentifier("regalo40" , "drawable", getPackageName()));
			break;
		case 3:
			if(indiceGuardado<=20)
				animacionIzq.setImageResource(getResources().getIdentifier("trineo"+indiceGuardado , "drawable", getPackageName()));
			else
				animacionIzq.setImageResource(getResources().getIdentifier("trineo20" , "drawable", getPackageName()));
			break;
		}
	}
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) 
	{
		// Scales x and y independently, so the output takes the target shape: a 1480×1000 capture
		// sized to 720×480 uses factors 0.486 and 0.48. The input is recycled, so callers must use
		// only the returned bitmap.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		bm.recycle();
		return resizedBitmap;
	}
	public void volver()
	{
		// Yes returns to Splash and finishes this screen; No only closes the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.cancel))
		.setMessage(R.string.discard_changes)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent(EditorTarjetas.this,Splash.class);
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton(getString(R.string.no), null)
		.show();
	}
	public void cargarVariablesInterfaz(){
		fuente_interfaz = Typeface.createFromAsset(getAssets(), "fuente_interfaz.otf");
		contenedor_viewport = (FrameLayout)findViewById(R.id.contenedor_viewport);
		contenedor = (FrameLayout)findViewById(R.id.contenedor);
		contenido = (FrameLayout)findViewById(R.id.contenido);
		tarjeta = (ImageView)findViewById(R.id.tarjeta);
		animacionIzq = (ImageView)findViewById(R.id.animacionIzq);
		animacionCentro = (ImageView)findViewById(R.id.animacionCentro);
		animacionDer = (ImageView)findViewById(R.id.animacionDer);
		cargando = findViewById(R.id.cargando);
		porcentaje = (TextView)findViewById(R.id.porcentaje);
		porcentaje.setTypeface(fuente_interfaz);
		barra_porcentaje = (ImageView)findViewById(R.id.barra_progreso);
		animacionFondo = 1;
		animacionDerecha = 1;
		animacionIzquierda = 1;
		// ajustarFondos needs only the three animation views assigned above; the defaults just set
		// turn all three slots on.
		ajustarFondos();
		papa_noel = (ImageView)findViewById(R.id.papa_noel);
		filtro = (ImageView)findViewById(R.id.filtro);
		marco = (ImageView)findViewById(R.id.marco);
		contenedor_animacion_cargando = findViewById(R.id.contenedor_animacion_cargando);
		// The frame drawable is chosen by card number, so numTarjeta 3 loads fondo_3_1.
		marco.setImageResource(getResources().getIdentifier("fondo_"+numTarjeta+"_1", "drawable", getPackageName()));
		vp = new In_ViewPort(this, R.drawable.aceptar, R.drawable.cerrar, R.drawable.rotar);
		vp.setSeleccionable(false);
		contenedor_viewport.addView(vp);
	}
	public void ajustarTamanyoTarjeta(){
		// Keeps the card at 1.48:1 and centres it horizontally. With contenido at 1920×1000, the
		// width becomes 1480 and the X offset is (1920-1480)/2 = 220. If the space is narrower,
		// the offset goes negative and the card overhangs both sides equally.
		int altura = contenido.getHeight();
		int ancho = (int)(altura * 1.48f);
		int margen = (contenido.getWidth() - ancho) / 2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ancho, altura);
		contenido.setLayoutParams(params);
		contenido.setX(margen);
	}
	public void ajustarFondos()
	{
		// Static preview using each animation's last frame, the same frames actualizarFrame holds
		// at the end of a save.
		switch(animacionFondo)
		{
		case 0:animacionCentro.setImageResource(android.R.color.transparent);break;
		case 1:animacionCentro.setImageResource(R.drawable.confeti54);break;
		}
		switch(animacionDerecha)
		{
		case 0:animacionDer.setImageResource(android.R.color.transparent);break;
		case 1:animacionDer.setImageResource(R.drawable.arbol30);break;
		case 2:animacionDer.setImageResource(R.drawable.ninoneu30);break;
		}
		switch(animacionIzquierda)
		{
		case 0:animacionIzq.setImageResource(android.R.color.transparent);break;
		case 1:animacionIzq.setImageResource(R.drawable.casa30);break;
		case 2:animacionIzq.setImageResource(R.drawable.regalo40);break;
		case 3:animacionIzq.setImageResource(R.drawable.trineo20);break;
		}
	}
	/**
	 * Shows the first frame of each chosen animation, used as the starting point for saving, and
	 * keeps the choices in the prefs for restaurarTarjeta.
	 */
	public void ajustarFondosPrevio()
	{
		// commit writes synchronously, so the choices are stored before capture begins.
		ed.putInt("animacionFondo", animacionFondo);ed.putInt("animacionDerecha", animacionDerecha);
		ed.putInt("animacionIzquierda", animacionIzquierda);ed.commit();
		switch(animacionFondo)
		{
		case 0:animacionCentro.setImageResource(android.R.color.transparent);break;
		case 1:animacionCentro.setImageResource(R.drawable.confeti1);break;
		}
		switch(animacionDerecha)
		{
		case 0:animacionDer.setImageResource(android.R.color.transparent);break;
		case 1:animacionDer.setImageResource(R.drawable.arbol1);break;
		case 2:animacionDer.setImageResource(R.drawable.ninoneu1);break;
		}
		switch(animacionIzquierda)
		{
		case 0:animacionIzq.setImageResource(android.R.color.transparent);break;
		case 1:animacionIzq.setImageResource(R.drawable.casa1);break;
		case 2:animacionIzq.setImageResource(R.drawable.regalo1);break;
		case 3:animacionIzq.setImageResource(R.drawable.trineo1);break;
		}
	}
	/**
	 * The back key gets the same discard confirmation instead of closing directly.
	 */
	public void onBackPressed() {
		volver();
	}
	public void eliminarCarpetaTemporal()
	{
		// Files are deleted before the folder because File.delete fails on a non-empty directory.
		// Only one level is handled, which covers everything guardarParte1 and extraerAudio
		// create.
		if (carpetaTemporal.isDirectory()) 
		{
			String[] children = carpetaTemporal.list();
			for (int i = 0; i < children.length; i++) 
				new File(carpetaTemporal, children[i]).delete();
			carpetaTemporal.delete();
		}
	}
	public void restaurarTarjeta(){
		// Missing keys fall back to the current values, which are the all-on defaults from
		// cargarVariablesInterfaz.
		animacionFondo = sp.getInt("animacionFondo", animacionFondo);
		animacionDerecha = sp.getInt("animacionDerecha", animacionDerecha);
		animacionIzquierda = sp.getInt("animacionIzquierda", animacionIzquierda);
		ajustarFondos();
	}
	private void execFFmpegBinary(final String[] command) {
		try {
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
				// Set by onFailure, so onFinish, which runs after both success and failure, skips
				// opening Compartir.
				boolean fallo = false;
				@Override
				public void onFailure(String s) {
					fallo = true;
					// Each callback hands its string to a UI-thread Runnable through setString,
					// because the anonymous class can't capture the non-final parameter directly.
					runOnUiThread(new Runnable(){String message;public void run(){Log.d("", "aaa(failure): "+message);Toast.makeText(EditorTarjetas.this, "Error 12: Error saving video.",Toast.LENGTH_LONG).show();}public Runnable setString(String s){message = s;return this;}}.setString(s));
				}
				@Override
				public void onSuccess(String s) {
					runOnUiThread(new Runnable(){String message;public void run(){Log.d("", "aaa(success): "+message);}public Runnable setString(String s){message = s;return this;}}.setString(s));
				}
				@Override
				public void onProgress(String s) 
				{
					runOnUiThread(new Runnable(){String message;public void run(){
						try{
							Log.d("", "aaa: "+ message);
							// Parses FFmpeg status lines such as "frame=  105 fps=...". Three
							// passes of replacing double spaces shrink a run of up to 8 spaces to
							// one (8→4→2→1), so split puts the count at partes[1], and 105 gives
							// 50+(105/211)*50 = 74%. Short lines, other layouts and non-numbers
							// throw and are ignored by the catch.
							if(message.substring(0, 5).equals("frame"))
							{
								message = message.replace("  ", " ");message = message.replace("  ", " ");message = message.replace("  ", " ");
								String partes[] = message.split(" ");
								actualizarPorcentajeCargando((int) (50+(Integer.parseInt(partes[1])/211.0f)*50));
							}
						}catch(Exception e){}
					}
					public Runnable setString(String s){message = s;return this;}}.setString(s));
				}
				@Override
				public void onStart() {runOnUiThread(new Runnable(){@Override public void run(){Log.d("", "aaa: Started!");}});}
				@Override
				public void onFinish() 
				{
					// The temp frames and audio copy are removed whether encoding failed or not;
					// only success opens Compartir, with the video path and accion_guardar as
					// "tipo".
					runOnUiThread(new Runnable(){@Override public void run(){
						eliminarCarpetaTemporal();
						if(fallo)
							return;
						Intent intent = new Intent(EditorTarjetas.this, Compartir.class);
						intent.putExtra("tipo", accion_guardar);
						intent.putExtra("indice", numTarjeta);
						intent.putExtra("src", videoGenerado.getAbsolutePath());
						startActivity(intent);
						finish();
					}});
				}
			});
		} 
		catch (FFmpegCommandAlreadyRunningException e) {
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		if(ci!=null)
			outState.putParcelable("ci", ci);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the CargarImagen saved in onSaveInstanceState, so onActivityResult has it after
		// a process restart.
		if(savedInstanceState.containsKey("ci"))
			ci = savedInstanceState.getParcelable("ci");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) 
	{
		// ci turns the picker's result into a bitmap. A cancelled pick does nothing, a null bitmap
		// is reported as low memory, and any other result becomes a new layer in the viewport.
		Bitmap bmp = ci.localOnActivityResult(requestCode, resultCode, resultIntent, RESULT_OK, CargarImagen.PETICION, EditorTarjetas.this, 1500);
		if(ci.isCargaCancelada())
			return;
		if(bmp!=null)
			vp.addLayer(this, bmp);
		else
			Toast.makeText(this, "LOW MEMORY, error loading image. Try to load smaller image, or close running applications on background.", Toast.LENGTH_LONG).show();
	}
}
