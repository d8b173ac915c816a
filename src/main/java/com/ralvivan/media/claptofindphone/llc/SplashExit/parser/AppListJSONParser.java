/*
 * Downloads a JSON document on a worker thread, copies its optional links into Globals, turns its
 * "data" array into AppList items, and posts the result back to the calling activity on the main
 * thread.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.parser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralvivan.media.claptofindphone.llc.R;
import com.ralvivan.media.claptofindphone.llc.SplashExit.Global.Globals;
import com.ralvivan.media.claptofindphone.llc.SplashExit.modal.AppList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Fetches an app list from the app-list server and turns its JSON into AppList items.
 */
public class AppListJSONParser {

    /**
     * The activity passed to SelectAllApps must implement this, because the result is delivered
     * through a cast.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit);
    }

    /**
     * Fetches the server's base address plus path off the main thread, then hands the list, or
     * null when the fetch or the JSON fails, to the activity's OnAppListReceived on the main
     * thread. The splash JSON is saved as "splash_json" for offline use.
     */
    public void SelectAllApps(final Activity activity, final String path, final boolean isExit) {
        final String address = activity.getString(R.string.app_list_server) + path;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppList> appLists = null;
                try (InputStream in = new URL(address).openStream()) {
                    // The \A delimiter makes the whole stream one token; an empty response throws
                    // and the listener receives null.
                    String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    JSONObject mainObject = new JSONObject(json);
                    // The links change only when the response carries non-empty values, so earlier
                    // ones survive a response without them.
                    if (!TextUtils.isEmpty(mainObject.optString("ac_link")))
                        Globals.accountLink = mainObject.optString("ac_link");
                    if (!TextUtils.isEmpty(mainObject.optString("privacy_link")))
                        Globals.privacyPolicy = mainObject.optString("privacy_link");
                    // A missing "data" array or a bad entry throws here, leaving the list null
                    // even though the links may already be updated.
                    appLists = SetAppListPropertiesFromJSONArray(mainObject.getJSONArray("data"));
                    // Saved only after the whole parse succeeded, so the stored copy always parses
                    // again offline.
                    if (!isExit) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("splash_json", json).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy lets the posted runnable capture the result.
                final ArrayList<AppList> result = appLists;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((AppListListener) activity).OnAppListReceived(result, isExit);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one AppList per entry, in order. Name and link are required and throw when absent,
     * while a missing icon becomes an empty string: {"name":"one","link":"x"} gives icon "".
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AppList> appLists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            AppList app = new AppList();
            app.setName(item.getString("name"));
            app.setIcon(item.optString("icon"));
            app.setLink(item.getString("link"));
            appLists.add(app);
        }
        return appLists;
    }
}
