/*
 * Robolectric tests of the splash flow against a local app-list server started as a python3
 * process on the port in the app's server string. Each test resets the static Globals state,
 * launches the splash activity with the sticky connectivity broadcast, online or offline, and
 * waits by idling the main looper until worker-thread results arrive. The tests cover the server
 * and saved lists, the store, share and privacy actions, the ad slot, the exit screen round trip
 * and the single rate dialog.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.ralvivan.media.claptofindphone.llc.R;
import com.ralvivan.media.claptofindphone.llc.SplashExit.Global.Globals;
import com.ralvivan.media.claptofindphone.llc.Starter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SecondSplashActivityTest {
    /**
     * Saved splash JSON for the offline test: an account link and two apps with no icon field.
     */
    private static final String SAVED = "{\"ac_link\":\"market://search?q=pub:Saved\",\"data\":["
            + "{\"name\":\"one\",\"link\":\"market://details?id=one\"},{\"name\":\"two\",\"link\":\"market://details?id=two\"}]}";
    /**
     * Static, so the server process starts on the first test and is shared by all later ones.
     */
    private static Process server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These fields are static, so each test starts them empty and sees no result from another
        // test's fetch.
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        Globals.accountLink = null;
        Globals.privacyPolicy = null;
        // Cleared so that only the test that sets an advertiser gets a filled ad.
        NativeAd.testAdvertiser = null;
        if (server == null) {
            int port = Uri.parse(app.getString(R.string.app_list_server)).getPort();
            server = new ProcessBuilder("python3", "stubs/app_list_server/server.py", String.valueOf(port)).inheritIO().start();
            // Tries up to 100 times with 50 ms sleeps, about five seconds, until the port accepts
            // a connection.
            for (int i = 0; i < 100; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(50);
                }
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Starts the launcher activity as Android does, with the sticky connectivity broadcast. */
    private SecondSplashActivity launch(boolean online) {
        // With no active network, CheckNet reports offline.
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper so posted results run, for up to 200 rounds of 25 ms, then fails
        // if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int shownApps(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rv_splash_apps)).getAdapter();
        // Zero until the activity has set an adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void opensFullScreenWithGiftAndButtons() throws Exception {
        SecondSplashActivity splash = launch(true);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[]{R.id.ll_Start, R.id.ll_More, R.id.iv_share, R.id.iv_privacy}) {
            assertTrue(splash.findViewById(id).isShown());
        }
        ImageView gift = splash.findViewById(R.id.iv_ad);
        // The gift image is filled later, so the test waits for its drawable.
        await(() -> gift.getDrawable() != null);
    }

    @Test
    public void onlineListsComeFromTheServer() throws Exception {
        SecondSplashActivity splash = launch(true);
        // The server's lists hold three splash apps and two exit apps, and both must arrive.
        await(() -> shownApps(splash) == 3 && Globals.exitAppList.size() == 2);
        assertEquals("market://search?q=pub:Example+Media", Globals.accountLink);
        // The fetched splash JSON is kept in the default preferences for offline starts.
        assertTrue(Globals.getPrefString(splash, "splash_json").contains("Compass"));
    }

    @Test
    public void offlineListComesFromTheSavedJsonAndATapOpensTheStore() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("splash_json", SAVED).commit();
        SecondSplashActivity splash = launch(false);
        // Offline, the list comes from the saved JSON with no fetch, so no waiting is needed.
        assertEquals(2, shownApps(splash));
        assertEquals("market://search?q=pub:Saved", Globals.accountLink);
        RecyclerView row = splash.findViewById(R.id.rv_splash_apps);
        View first = row.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.tv_app_name)).getText().toString();
        first.performClick();
        // The opened link must match the tapped row's own name, whichever row comes first.
        assertEquals(Uri.parse("market://details?id=" + name), shadowOf(splash).getNextStartedActivity().getData());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("splash_json", "{\"data\":[]}").commit();
        // A saved list with an empty data array shows no apps.
        assertEquals(0, shownApps(Robolectric.buildActivity(SecondSplashActivity.class).setup().get()));
    }

    @Test
    public void moreAppsOpensTheAccountOnlyWhenOnline() {
        Globals.accountLink = "market://search?q=pub:Example";
        SecondSplashActivity splash = launch(true);
        splash.findViewById(R.id.ll_More).performClick();
        assertEquals(Uri.parse(Globals.accountLink), shadowOf(splash).getNextStartedActivity().getData());

        // Going offline after launch shows the connection is checked on each tap.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        splash.findViewById(R.id.ll_More).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheBannerThroughTheFileProvider() {
        SecondSplashActivity splash = launch(true);
        splash.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        // The share tap starts a chooser that wraps the send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The image URI comes from the app's file provider, whose authority is the package name
        // plus ".provider".
        assertEquals(app.getPackageName() + ".provider", image.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
        // The banner image must have been written to the external cache for the share.
        assertTrue(new File(splash.getExternalCacheDir(), "image.png").length() > 0);
    }

    @Test
    public void privacyShowsTheLoadedLinkElseAToast() throws Exception {
        SecondSplashActivity notLoaded = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        // privacyPolicy is still null from setUp, so the tap only shows a toast.
        notLoaded.findViewById(R.id.iv_privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        SecondSplashActivity splash = launch(true);
        // Waits until the server's privacy_link has been copied into Globals by the parser.
        await(() -> Globals.privacyPolicy != null);
        splash.findViewById(R.id.iv_privacy).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8089/privacy.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void adSlotShowsTheBannerOnNoFillAndTheAdWhenFilled() {
        SecondSplashActivity splash = launch(true);
        // Without a test advertiser the ad has no fill and the banner stays visible.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.banner).getVisibility());

        NativeAd.testAdvertiser = "Acme";
        SecondSplashActivity filled = launch(true);
        // A filled ad hides the banner and shows the advertiser name as the native title.
        assertEquals(View.GONE, filled.findViewById(R.id.banner).getVisibility());
        ViewGroup container = filled.findViewById(R.id.native_ad_container);
        assertEquals("Acme", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void backAsksOnTheExitScreenWithTheExitListAndOnlyYesFinishes() throws Exception {
        SecondSplashActivity splash = launch(true);
        await(() -> Globals.exitAppList.size() >= 2);
        // Answers No and then Yes on the same splash activity, so the first round must leave it
        // running.
        for (int answer : new int[]{R.id.btn_no, R.id.btn_yes}) {
            splash.onBackPressed();
            Intent asked = shadowOf(splash).getNextStartedActivity();
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, asked).setup().get();
            assertEquals(2, ((RecyclerView) exit.findViewById(R.id.rv_exit_apps)).getAdapter().getItemCount());
            exit.findViewById(answer).performClick();
            assertTrue(exit.isFinishing());
            // Hands the exit screen's result code back to the splash activity.
            shadowOf(splash).receiveResult(asked, shadowOf(exit).getResultCode(), null);
            assertEquals(answer == R.id.btn_yes, splash.isFinishing());
        }
    }

    @Test
    public void rateDialogIsOfferedOnceAfterStarterReturns() {
        // Offline, so no fetch runs during this flow.
        SecondSplashActivity splash = launch(false);
        splash.findViewById(R.id.ll_Start).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        Starter starter = Robolectric.buildActivity(Starter.class, started).setup().get();
        starter.findViewById(R.id.ivback).performClick();
        // Returning from Starter with its result code is what offers the rate dialog.
        shadowOf(splash).receiveResult(started, shadowOf(starter).getResultCode(), null);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        rate.findViewById(R.id.rt).performClick();
        // The rate button opens this app's own store page.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(splash).getNextStartedActivity().getData());
        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, null);
        // A second return from Starter shows no new dialog: one was shown in total, and it has
        // been dismissed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(rate.isShowing());
    }
}
