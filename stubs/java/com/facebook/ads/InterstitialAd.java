/* Stand-in for the Audience Network ad service (not rebuilt here): only the members the app calls. */
package com.facebook.ads;

import android.content.Context;

/** Always answers no fill, so it never loads and never shows. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onError(this, AdError.NO_FILL);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * show does nothing here, while the real interstitial displays a loaded ad.
     */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
