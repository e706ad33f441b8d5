package com.allelix.customframes;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * Picks the ad network for each banner and interstitial and calls the listener (Common) with its
 * code: the first at random, then the next one after each failure. The house ads (code 1) come
 * from an ad server that is not part of this app: here they are a plain stand-in, a text view
 * for the banner and a toast for the interstitial (Common hands it the activity that started the
 * ads, which may have finished since, so no window is tied to it).
 */
public class InPubli {

    /**
     * The pause after a shown interstitial, in milliseconds.
     */
    public static final long TIEMPO_ENTRE_INTERS = 3 * 60 * 1000;

    static inPubliListener listener;
    static int num_redes = 1;
    static int ultimo_banner, ultimo_inter;

    public interface inPubliListener {
        void cargarBanner(int codigo_red, ViewGroup banner_container);
        void cargarNativo(int codigo_red, ViewGroup banner_container);
        void cargarInter(int codigo_red);
        void cargarIncentivado(int codigo_red, RewardedListener listener);
        void mostrarIncentivado(int codigo_red);
    }

    public interface RewardedListener {
    }

    public static void inicializar(int id_app, Activity activity, int num_redes, inPubliListener listener){
        InPubli.num_redes = num_redes;
        InPubli.listener = listener;
    }

    public static void cargarBanner(ViewGroup banner_container){
        ultimo_banner = new Random().nextInt(num_redes);
        if(listener != null)listener.cargarBanner(ultimo_banner, banner_container);
    }

    public static void cargarSiguienteBanner(ViewGroup banner_container){
        ultimo_banner = (ultimo_banner + 1) % num_redes;
        if(listener != null)listener.cargarBanner(ultimo_banner, banner_container);
    }

    public static void cargarInter(){
        ultimo_inter = new Random().nextInt(num_redes);
        if(listener != null)listener.cargarInter(ultimo_inter);
    }

    public static void cargarSiguienteInter(){
        ultimo_inter = (ultimo_inter + 1) % num_redes;
        if(listener != null)listener.cargarInter(ultimo_inter);
    }

    public static void cargarBannerNuestro(ViewGroup banner_container, Activity activity){
        TextView anuncio = new TextView(activity);
        anuncio.setText("InPubli: house ad");
        anuncio.setGravity(Gravity.CENTER);
        anuncio.setTextColor(Color.WHITE);
        anuncio.setBackgroundColor(0xFF37474F);
        banner_container.addView(anuncio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void cargarInterNuestro(Activity activity){
        Toast.makeText(activity, "InPubli: house interstitial", Toast.LENGTH_SHORT).show();
    }
}
