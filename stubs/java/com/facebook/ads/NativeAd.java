/* Stand-in for the Audience Network ad service (not rebuilt here): only the members the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Answers no fill, unless a test's own call has set testAdvertiser: then loadAd delivers that advertiser's ad. */
public class NativeAd implements Ad {
    public static String testAdvertiser;

    private NativeAdListener listener;
    private String advertiserName;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        advertiserName = testAdvertiser;
        if (advertiserName == null) {
            listener.onError(this, AdError.NO_FILL);
        } else {
            listener.onAdLoaded(this);
        }
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        // Always English here; the real ad localizes this label.
        return "Sponsored";
    }

    /**
     * Does nothing; the real ad wires these views for clicks and impressions.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
