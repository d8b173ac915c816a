/*
 * Holds process-wide static state: the splash and exit app lists, the account and privacy links,
 * and helpers for the connection state and saved strings.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.Global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.ralvivan.media.claptofindphone.llc.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * App-wide state shared by the splash and exit screens: the fetched app lists, the account and
 * privacy links, and the saved strings the parser writes to the default preferences.
 */
public class Globals {
    private static Globals instance;

    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();
    public static String accountLink;
    public static String privacyPolicy;

    public static Globals getInstance(Context context) {
        if (instance == null) {
            // Always returns the same instance, and the context argument is never used.
            instance = new Globals();
        }
        return instance;
    }

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false both when no network is active and when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public static String getPrefString(Context context, String key) {
        // Reads the default preferences, not the package-named store the service uses; a missing
        // key gives an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
