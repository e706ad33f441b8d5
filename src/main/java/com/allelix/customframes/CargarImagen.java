package com.allelix.customframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Asks the camera ("camara") or the gallery ("galeria") for a picture as soon as it is built, and
 * decodes the answer. It is Parcelable so that the camera's file is still known after the
 * activity was recreated.
 */
public class CargarImagen implements Parcelable {

    /** The request code that the pick is started with. */
    static final int PETICION = 0;

    /** The camera's file; null for the gallery. */
    String rutaFoto;
    boolean cargaCancelada = false;

    public CargarImagen(Activity activity, String origen, String carpeta){
        Intent intent;
        if(origen.equals("camara")){
            File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), carpeta);
            dir.mkdirs();
            File foto = new File(dir, "foto_" + System.currentTimeMillis() + ".jpg");
            rutaFoto = foto.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    "com.allelix.customframes.provider", foto));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, PETICION);
    }

    /**
     * Decodes the picture when the answer is resultadoOk to the request peticion, scaled down so
     * that no side passes maximo pixels. Any other answer counts as cancelled; null when the
     * picture can't be read.
     */
    public Bitmap localOnActivityResult(int requestCode, int resultCode, Intent data, int resultadoOk,
                                        int peticion, Activity activity, int maximo){
        cargaCancelada = requestCode != peticion || resultCode != resultadoOk;
        if(cargaCancelada)
            return null;
        try{
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            opciones.inJustDecodeBounds = true;
            abrir(data, activity, opciones);
            int muestra = 1;
            while(Math.max(opciones.outWidth, opciones.outHeight) / muestra > 2 * maximo)
                muestra *= 2;
            opciones = new BitmapFactory.Options();
            opciones.inSampleSize = muestra;
            Bitmap bmp = abrir(data, activity, opciones);
            float escala = maximo / (float)Math.max(bmp.getWidth(), bmp.getHeight());
            if(escala < 1)
                bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * escala),
                        Math.round(bmp.getHeight() * escala), true);
            return bmp;
        }catch(Exception e){
            return null;
        }
    }

    private Bitmap abrir(Intent data, Activity activity, BitmapFactory.Options opciones) throws Exception{
        InputStream in = rutaFoto != null ? new FileInputStream(rutaFoto)
                : activity.getContentResolver().openInputStream(data.getData());
        try{
            return BitmapFactory.decodeStream(in, null, opciones);
        }finally{
            in.close();
        }
    }

    public boolean isCargaCancelada(){
        return cargaCancelada;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(rutaFoto);
    }

    public static final Parcelable.Creator<CargarImagen> CREATOR = new Parcelable.Creator<CargarImagen>(){
        public CargarImagen createFromParcel(Parcel in){
            return new CargarImagen(in);
        }
        public CargarImagen[] newArray(int size){
            return new CargarImagen[size];
        }
    };

    private CargarImagen(Parcel in){
        rutaFoto = in.readString();
    }
}
