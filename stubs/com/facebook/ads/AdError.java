/* Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it serves no ad. */
package com.facebook.ads;

public class AdError {
}
