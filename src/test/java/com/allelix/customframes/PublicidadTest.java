/*
 * Tests the ad glue: every banner network code ends in the house banner when no ad is filled,
 * interstitials keep their pause after one is shown, and logged event names are shortened. The
 * static AdRequest.fill set by each test decides whether ad requests are filled.
 */
package com.allelix.customframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicidadTest {

    /**
     * Resets the shared statics so that no fill or pause carries over into the next test.
     */
    @After
    public void sinAnuncios() {
        AdRequest.fill = false;
        Common.sin_anuncios_hasta = 0;
    }

    @Test
    public void everyBannerNetworkFallsThroughToTheHouseBanner() throws Exception {
        Telefono telefono = EditorTarjetasTest.conFoto();
        ViewGroup banner = telefono.delante().findViewById(R.id.banner);
        for (int red = 0; red < 3; red++) {
            InPubli.listener.cargarBanner(red, banner);
            // Runs what was posted to the main thread, so the fallbacks finish before the count is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, banner.getChildCount());
            assertEquals("InPubli: house ad", ((TextView) banner.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void interstitialsKeepTheirPause() throws Exception {
        Activity activity = new Telefono().empezar().delante();
        AdRequest.fill = true;
        Common common = new Common();
        common.inicializar(activity);
        InterstitialAd cargado = Common.interstitial;

        common.cargarInter(0);
        assertNotSame(cargado, Common.interstitial);
        // A shown interstitial is replaced by a new load and pushes sin_anuncios_hasta at least
        // TIEMPO_ENTRE_INTERS ahead, less a second of slack.
        assertTrue(Common.sin_anuncios_hasta > System.currentTimeMillis() + InPubli.TIEMPO_ENTRE_INTERS - 1000);

        AdRequest.fill = false;
        common.inicializar(activity);
        common.cargarInter(0);
        common.cargarInter(1);
        // During the pause even unfilled codes 0 and 1 show no house toast; once it is cleared,
        // code 0 does.
        assertNull(ShadowToast.getLatestToast());

        Common.sin_anuncios_hasta = 0;
        common.cargarInter(0);
        assertEquals("InPubli: house interstitial", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logSendsTheShortenedEventName() throws Exception {
        Common.logger = null;
        // Logging before start-up and logging null must not count: only the two later names reach
        // AppEventsLogger, dots turned into underscores and cut to 40 characters.
        Common.Log("before.init");
        new Telefono().empezar();
        Common.Log(null);
        Common.Log("menu.open");
        Common.Log("a.very.long.event.name.that.goes.past.forty.c");
        assertEquals(2, ShadowLog.getLogsForTag("AppEventsLogger").size());
        assertEquals("menu_open", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        assertEquals("a_very_long_event_name_that_goes_past_fo", ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg);
    }
}
