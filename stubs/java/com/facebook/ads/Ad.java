/* Stand-in for the Audience Network ad service (not rebuilt here): only the members the app calls. */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
