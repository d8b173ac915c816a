/*
 * Shows a full-screen start menu with a one-row, sideways-scrolling list of promoted apps, a
 * native ad slot with a fallback banner, and buttons for start, more apps, share and privacy.
 * Online, the app lists are fetched through AppListJSONParser, which calls back OnAppListReceived
 * with an isExit flag. Offline, setNetworkdetail reads JSON cached in preferences under
 * "splash_json" instead. Both paths end in setRecyclerView, and the lists live in static Globals
 * fields so other screens can reuse them. Back and Start open child activities for a result, and
 * onActivityResult either finishes this screen or shows a rate prompt.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvivan.media.claptofindphone.llc.R;
import com.ralvivan.media.claptofindphone.llc.SplashExit.Global.Globals;
import com.ralvivan.media.claptofindphone.llc.SplashExit.Receiver.NetworkChangeReceiver;
import com.ralvivan.media.claptofindphone.llc.SplashExit.adapter.SplashAdapter;
import com.ralvivan.media.claptofindphone.llc.SplashExit.modal.AppList;
import com.ralvivan.media.claptofindphone.llc.SplashExit.parser.AppListJSONParser;
import com.ralvivan.media.claptofindphone.llc.Starter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every registered button and as the parser's callback target, so
 * both network results and taps arrive through methods of this class.
 */
public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {
    private LinearLayout ll_Start, ll_Creation, ll_More, nativeAdContainer;
    private AppListJSONParser objAppListJSONParser;
    private SplashAdapter objAppListAdapter;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Request code for ExitActivity, kept apart from the literal 823 that is used for Starter so
     * onActivityResult can tell the two returns apart.
     */
    private static final int REQ_LAST = 3;
    /**
     * Replaced with a new instance on each onResume and unregistered on each onPause, so
     * registration and unregistration stay one-to-one.
     */
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private ImageView iv_ad, iv_privacy, iv_share, banner, iv_rate;
    private FrameLayout ll_ad;
    private Globals pref;
    private Uri urishare;
    /**
     * Held as a field so the anonymous click listener in RateDialog can cancel the same dialog it
     * belongs to.
     */
    private Dialog rateDialog;
    private SharedPreferences preferences;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, otherwise
        // Android throws at runtime, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        objAppListJSONParser = new AppListJSONParser();
        pref = Globals.getInstance(SecondSplashActivity.this);
        ll_ad = findViewById(R.id.ll_ad);
        iv_ad = findViewById(R.id.iv_ad);
        Glide.with(this).load(R.raw.gift).into(iv_ad);
        // The listener is set on the frame ll_ad that wraps the image, not on iv_ad itself.
        ll_ad.setOnClickListener(this);
        iv_privacy = findViewById(R.id.iv_privacy);
        iv_privacy.setOnClickListener(this);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);

        ll_Start = findViewById(R.id.ll_Start);
        ll_Start.setOnClickListener(this);
        ll_Creation = findViewById(R.id.ll_Creation);
        ll_Creation.setOnClickListener(this);
        ll_More = findViewById(R.id.ll_More);
        ll_More.setOnClickListener(this);

        // Only the layout manager is set here; an adapter is attached later, once a list arrives
        // from the network or the cache.
        setRecyclerViewLayout();
    }

    private void setRecyclerViewLayout() {
        recyclerView = findViewById(R.id.rv_splash_apps);
        recyclerView.setHasFixedSize(true);
        final int spanCount = 1;
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setRecyclerView(ArrayList<AppList> appLists) {
        // Shuffles the passed list in place, so when callers pass Globals.splashAppList, the
        // shared static list is reordered as well.
        Collections.shuffle(appLists);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every call and replaces any earlier one.
        objAppListAdapter = new SplashAdapter(this, appLists);
        recyclerView.setAdapter(objAppListAdapter);
    }

    /**
     * Online, it starts a splash list request and a native ad load, and fetches the exit list only
     * when none is stored yet; offline, it falls back to the cached JSON. banner and
     * nativeAdContainer are looked up first because the ad callbacks use them.
     */
    public void setNetworkdetail() {

        banner = findViewById(R.id.banner);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        if (Globals.CheckNet(SecondSplashActivity.this)) {
            requestAppList();
            showNativeAd(SecondSplashActivity.this, nativeAdContainer);
            // Relies on Globals.exitAppList being non-null; OnAppListReceived keeps it so by
            // storing an empty list in place of null.
            if (Globals.exitAppList.size() <= 0) {
                requestAppListExit();
            }
            // A splash list stored earlier is shown at once, so the screen is filled before any
            // new response arrives.
            if (Globals.splashAppList.size() > 0) {
                setRecyclerView(Globals.splashAppList);
            } else {
                requestAppList();
            }
        } else {
            showMoreApps();
        }
    }

    private void requestAppList() {
        // The false flag marks this as the splash list, which OnAppListReceived both stores and
        // displays.
        objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, "/app_link/eastern_media_llc_splash/", false);
    }

    private void requestAppListExit() {
        // The true flag routes the result to Globals.exitAppList only; the list on this screen is
        // not touched.
        objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, "/app_link/eastern_media_llc_exit/", true);
    }

    private void showMoreApps() {
        // Expects an object with optional "ac_link" and "privacy_link" strings and a required
        // "data" array. A missing "data" key or malformed text raises JSONException, which is only
        // printed, so this method shows no list in that case.
        String jsonText = Globals.getPrefString(SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject mainObject = new JSONObject(jsonText);
                // optString returns an empty string for a missing key, so the isEmpty test is the
                // real check. Globals.accountLink is only overwritten by a non-empty value, and
                // any earlier value is kept otherwise.
                if (mainObject.optString("ac_link") != null && !TextUtils.isEmpty(mainObject.optString("ac_link")))
                    Globals.accountLink = mainObject.optString("ac_link");
                if (mainObject.optString("privacy_link") != null && !TextUtils.isEmpty(mainObject.optString("privacy_link")))
                    Globals.privacyPolicy = mainObject.optString("privacy_link");
                JSONArray jsonArray = mainObject.getJSONArray("data");
                // With an empty array the recycler view is left as it was.
                if (jsonArray.length() != 0) {
                    setRecyclerView(objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
         /*----------Listener will detect the status of Network connection-----------*/
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        // Listens for connectivity broadcasts only while the screen is in the foreground.
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on onResume having run first.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen directly; ExitActivity decides, and its result comes
        // back through onActivityResult.
        startActivityForResult(new Intent(this, ExitActivity.class), REQ_LAST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so leaving ExitActivity any other way keeps
        // this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_LAST:
                    // Passes RESULT_OK up to whatever started this activity before it finishes.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                // 823 is the request code that onClick uses when it starts Starter.
                case 823:
                    RateDialog();
                    break;
            }
        }
    }

    private void RateDialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read from the default SharedPreferences; once the flag is true, the dialog is never
        // built again.
        Boolean isRated = preferences.getBoolean("isRated", false);
        if (!isRated) {
            rateDialog = new Dialog(SecondSplashActivity.this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.rate_dialog);
            ImageView rt = rateDialog.findViewById(R.id.rt);
            rt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is saved before the store is opened, so the prompt stays off even
                    // if no store app can handle the link; apply writes in the background.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", true);
                    editor.apply();
                    gotoStore2("market://details?id=" + getPackageName());
                    rateDialog.cancel();
                }
            });
            rateDialog.show();
        }
    }

    public void gotoStore2(String url) {
        // Opens the given URL with ACTION_VIEW; when no installed activity can handle it, a toast
        // is shown instead of a crash.
        Uri uri = Uri.parse(url);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SecondSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit) {
        // A null list becomes an empty one, so later size() checks on the globals cannot hit null.
        // The exit list is only stored, while the splash list is stored and shown.
        if (isExit) {
            if (appLists != null) {
                Globals.exitAppList = appLists;
            } else {
                Globals.exitAppList = new ArrayList<>();
            }
        } else {
            if (appLists != null) {
                Globals.splashAppList = appLists;
            } else {
                Globals.splashAppList = new ArrayList<>();
            }
            // Because setRecyclerView shuffles in place, the stored global list is reordered each
            // time it is shown.
            setRecyclerView(Globals.splashAppList);
        }
    }

    private void moreapp() {
        try {
            // Globals.accountLink may come from the cached JSON in showMoreApps; when it is null
            // or empty, the tap does nothing.
            if (Globals.accountLink != null && !Globals.accountLink.equals("")) {
                Uri uri = Uri.parse(Globals.accountLink);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SecondSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_Start:
                Intent i = new Intent(SecondSplashActivity.this, Starter.class);
                // When Starter returns RESULT_OK under this code, onActivityResult opens the rate
                // dialog.
                startActivityForResult(i, 823);
                break;
            case R.id.ll_More:
                if (Globals.CheckNet(this)) {
                    moreapp();
                } else {
                    Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_privacy:
                // Needs both a connection and a non-null Globals.privacyPolicy. The link is not
                // put in the intent.
                if (Globals.CheckNet(this) && Globals.privacyPolicy != null) {
                    Intent web = new Intent(SecondSplashActivity.this, WebActivity.class);
                    startActivity(web);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void gotoStore() {
        // Builds the same store URI as the one RateDialog passes to gotoStore2.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SecondSplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    private void share() {
        // Decodes the banner resource and writes it as image.png in the external cache dir,
        // overwriting the previous file on each share. Any I/O failure is rethrown unchecked and
        // is not handled here.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        final File file = new File(getExternalCacheDir() + "/image.png");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // The FileProvider authority packageName + ".provider" must match a provider declared for
        // this app that covers the external cache dir, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            urishare = FileProvider.getUriForFile(SecondSplashActivity.this, getPackageName() + ".provider", file);
        } else {
            urishare = Uri.fromFile(file);
        }
        share.putExtra(Intent.EXTRA_STREAM, urishare);
        // The chooser lets the user pick the target app on each share rather than using a default.
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /*----------Load Facebook (Native) Ad----------*/
    public void showNativeAd(final Context context, final LinearLayout linearLayout) {
        // The placement id comes from the fb_native string resource; a new ad object replaces the
        // field on each call.
        nativeAd = new NativeAd(context, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // On a load error, the static banner is shown in place of the native ad.
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                banner.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                // Inflated without attaching, then added after the container is cleared, so a
                // repeated load replaces the old ad view instead of stacking a second one.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb, linearLayout, false);
                if (linearLayout != null) {
                    linearLayout.removeAllViews();
                }
                linearLayout.addView(adView);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when there is no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are registered as click targets;
                // the media and icon views are bound separately in the same call.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // Loading is asynchronous and the listener runs later, so banner must already be assigned,
        // as setNetworkdetail does before calling this method.
        nativeAd.loadAd();
    }
}
