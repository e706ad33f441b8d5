/*
 * Chooses among three ad networks for banners and interstitials: AdMob (code 0), the InPubli house
 * network (code 1) and Facebook Audience Network (code 2). It does this by implementing the
 * InPubli listener callbacks. inicializar must run first: it stores the activity, registers this
 * object with InPubli, preloads one AdMob and one Facebook interstitial, and creates the Facebook
 * event logger. cargarBanner and cargarInter take a network code and dispatch on it. When the
 * chosen network has nothing to show, the loaders call InPubli.cargarSiguienteBanner or
 * InPubli.cargarSiguienteInter instead. A static timestamp, shared by every instance, blocks
 * interstitials for a while after one is shown.
 */
package com.allelix.customframes;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

public class Common implements InPubli.inPubliListener {

    int id_app = 5136;
    /**
     * Passed to InPubli.inicializar as the number of networks; the banner and interstitial
     * switches below handle codes 0, 1 and 2.
     */
    int num_redes = 3;

    String admobBanner = "YOUR_ADMOB_BANNER_UNIT_ID";

    String admobInter = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    String facebookBanner = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    String facebookInter = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Set true by the Facebook interstitial's onAdLoaded and false by its onError;
     * cargarInterFacebook reads it to decide whether to show or fall through.
     */
    boolean facebookOk = false;


    Activity activity;
    /**
     * Epoch milliseconds before which cargarInter returns at once; it starts at 0, so the first
     * request always passes, and it is set after each shown interstitial.
     */
    static long sin_anuncios_hasta;
    static InterstitialAd interstitial;
    com.facebook.ads.InterstitialAd interstitialFB;

    NativeAd nativaFB;
    AdView bannerFB;

    static AppEventsLogger logger;


    /**
     * The activity is stored before anything else because InPubli is handed this object, and every
     * loader below builds its views from that activity.
     */
    public void inicializar(Activity activity){
        this.activity = activity;

        InPubli.inicializar(id_app, activity, num_redes, this);

        //Admob
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(admobInter);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        //Facebook
        interstitialFB = new com.facebook.ads.InterstitialAd(activity, facebookInter);
        interstitialFB.loadAd();

        interstitialFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                facebookOk = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookOk = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("aaa", "aaa: "+ad.toString());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("aaa", "aaa: "+ad.toString());
            }
        });

        //EVENTOS
        logger = AppEventsLogger.newLogger(activity);
    }

    /**
     * Normalizes an event name before sending it to the Facebook logger: dots become underscores
     * and the result is cut to 40 characters, so "menu.share.open" is logged as "menu_share_open".
     * Calls made before inicializar do nothing because logger is still null. Any exception, such
     * as a null name, is swallowed.
     */
    public static void Log(String evento){

        try{
            String evento_modificado = evento.replace(".", "_");

            if(evento_modificado.length() > 40)evento_modificado = evento_modificado.substring(0, 40);

            if(logger != null)logger.logEvent(evento_modificado);
        }catch(Exception e){}
    }

    // ----------------------------
    //           BANNER
    // ----------------------------
    @Override
    public void cargarBanner(int codigo_red, ViewGroup banner_container){

        //Limpiamos siempre el contenedor
        banner_container.removeAllViews();


        // Unknown network codes fall back to the house banner, the same as code 1.
        switch (codigo_red) {
            case 0: //ADMOB
                cargarBannerAdmob(banner_container);
                break;
            case 1: //NUESTRA
                InPubli.cargarBannerNuestro(banner_container, activity);
                break;
            case 2: //FACEBOOK
                cargarBannerFacebook(banner_container);
                break;
            default: //NUESTRA POR DEFECTO
                InPubli.cargarBannerNuestro(banner_container, activity);
        }

    }

    /**
     * Adds an AdMob smart banner to the container before loading it, so the listener can compare
     * the ad height with the container's laid-out height. On a load failure, or when the banner is
     * taller than the container, the container is handed to InPubli.cargarSiguienteBanner.
     */
    public void cargarBannerAdmob(ViewGroup banner_container){

        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdUnitId(admobBanner);

        // Exceptions raised while setting up or loading the banner are ignored, and no next banner
        // is requested in that case.
        try{

            adView.setAdSize(AdSize.SMART_BANNER);
            banner_container.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdListener(new AdListener() {

                ViewGroup vg;
                com.google.android.gms.ads.AdView adview;

                // An anonymous class cannot take constructor arguments, so sets stores the
                // container and view and returns the listener itself for inline use in
                // setAdListener.
                public AdListener sets(ViewGroup vg, com.google.android.gms.ads.AdView adview){
                    this.adview = adview;
                    this.vg = vg;
                    return this;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    InPubli.cargarSiguienteBanner(vg);
                }

                @Override
                public void onAdLoaded() {
                    // If the container has not been laid out yet, getHeight is 0, so any positive
                    // banner height also triggers the next banner.
                    if(AdSize.SMART_BANNER.getHeightInPixels(activity) > vg.getHeight())InPubli.cargarSiguienteBanner(vg);

                }

            }.sets(banner_container,adView));


            adView.loadAd(adRequest);

        }catch(Exception e){
        }
    }

    /**
     * Uses a fixed 50dp Facebook banner; bannerFB is replaced on every call, and only an onError
     * hands the container to the next network.
     */
    public void cargarBannerFacebook(final ViewGroup banner_container){

        bannerFB = new AdView(activity, facebookBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        banner_container.addView(bannerFB);
        bannerFB.setAdListener(new com.facebook.ads.AdListener() {

            ViewGroup vg;

            // Same pattern as sets above: stores the container and returns the listener so it can
            // be passed inline.
            public com.facebook.ads.AdListener setVG(ViewGroup vg){
                this.vg = vg;
                return this;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                InPubli.cargarSiguienteBanner(vg);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        }.setVG(banner_container));

        bannerFB.loadAd();
    }

    // ----------------------------
    //           NATIVA
    // ----------------------------
    @Override
    public void cargarNativo(int codigo_red, final ViewGroup banner_container) {

    }

    public void cargarNativo0(ViewGroup banner_container) {

    }

    // ----------------------------
    //          INTERS
    // ----------------------------
    @Override
    public void cargarInter(int codigo_red){

        //No sacamos anuncios durante n minutos
        long time_now = System.currentTimeMillis();
        // Example: after an interstitial shown at time t, every call before t +
        // InPubli.TIEMPO_ENTRE_INTERS returns here without showing or falling through.
        if(sin_anuncios_hasta > time_now)return;

        // Unknown network codes fall back to the house interstitial, the same as code 1.
        switch(codigo_red){
            case 0: //ADMOB
                cargarInterAdmob();
                break;
            case 1: //NUESTRA
                InPubli.cargarInterNuestro(activity);
                break;
            case 2: //FACEBOOK
                cargarInterFacebook();
                break;
            default: //Nuestra por defecto
                InPubli.cargarInterNuestro(activity);
        }
    }

    /**
     * Shows the preloaded AdMob interstitial only if it has finished loading, then immediately
     * builds and loads a fresh one, because an AdMob InterstitialAd can be shown only once. If
     * interstitial is null, which happens before inicializar, nothing happens and no fallback is
     * requested.
     */
    public void cargarInterAdmob(){
        if(interstitial != null) {
            if(interstitial.isLoaded()){
                interstitial.show();

                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId(admobInter);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

                // The cooldown starts only after a successful show, so a fall-through to the next
                // network does not block later interstitials.
                sin_anuncios_hasta = System.currentTimeMillis() + InPubli.TIEMPO_ENTRE_INTERS;
            }else{
                InPubli.cargarSiguienteInter();
            }
        }
    }

    /**
     * Relies on facebookOk rather than on the ad object, so it shows the interstitial only after
     * onAdLoaded has fired.
     */
    public void cargarInterFacebook(){

        if(!facebookOk){
            InPubli.cargarSiguienteInter();
            return;
        }

        interstitialFB.show();
        sin_anuncios_hasta = System.currentTimeMillis() + InPubli.TIEMPO_ENTRE_INTERS;
    }


    // ----------------------------
    //          INCENTIVADOS
    // ----------------------------
    @Override
    public void cargarIncentivado(int codigo_red, InPubli.RewardedListener listener){

    }

    @Override
    public void mostrarIncentivado(int codigo_red){


    }
}
