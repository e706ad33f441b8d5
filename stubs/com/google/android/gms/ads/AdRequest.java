/* Stand-in for the AdMob SDK, an ad service that is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

public class AdRequest {
    /** Off: every load fails, AdMob's and Facebook's. Only a test's own call turns it on, so that loads succeed. */
    public static boolean fill = false;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
