/*
 * Forwards every connectivity broadcast to the splash activity it was built with.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.media.claptofindphone.llc.SplashExit.activities.SecondSplashActivity;

/**
 * Hands each connectivity change on to the splash screen, which loads its lists for the new state.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SecondSplashActivity activity;

    public NetworkChangeReceiver(SecondSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored, so every broadcast triggers the same refresh.
        activity.setNetworkdetail();
    }
}
