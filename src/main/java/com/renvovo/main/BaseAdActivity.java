/*
 * Shows banner and interstitial ads from AdMob, Facebook and AppLovin as a fallback chain, and
 * hides them when isAdFree() reports the ad-free state. onCreate sizes the banner slot and posts a
 * runnable that, one second later, initializes the SDKs and builds each network's views and
 * listeners; onDestroy cancels that runnable and tears down the views. Banners fall through AdMob,
 * then Facebook, then AppLovin as each one fails to load. Interstitials are preloaded in that same
 * order, and showInterstitial displays the first one that is ready.
 */
package com.renvovo.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public abstract class BaseAdActivity extends BillingActivity{

    private static String LOG_TAG = "ZDNPLX_ADS";

    // ADS lock / unlock
    protected boolean adsEnabled = false;

    // Handler + Runner for init_ads
    protected Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can remove it if the activity is destroyed before the
     * one-second delay has elapsed.
     */
    private Runnable initRunnable;

    // ADMOB
    protected AdView adMobBanner;
    /**
     * Built once in setupAdMob and reused for every AdMob load, including the reloads in onResume
     * and after a Facebook interstitial is dismissed; it is assigned before adMobBanner, so a
     * non-null adMobBanner means the request has been built.
     */
    private AdRequest adRequest;
    protected com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * First stage of the banner chain: a successful AdMob load hides both other containers. These
     * listeners dereference fbBannerContainer and applovinContainer, which setupFacebook and
     * setupApplovin assign in the same init runnable.
     */
    com.google.android.gms.ads.AdListener adMobBannerListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d(LOG_TAG, "AdMob banner onAdLoaded");
            fbBannerContainer.setVisibility(View.GONE);
            applovinContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // On failure the Facebook banner is asked to load and its container is shown unless
            // ad-free; if Facebook then fails too, fbBannerListener moves on to AppLovin.
            Log.d(LOG_TAG, "AdMob banner onAdFailedToLoad, errorCode = " + errorCode);
            // show alternative ad banner
            if (fbBannerView != null) {
                fbBannerView.loadAd();
            }
            fbBannerContainer.setVisibility( (isAdFree()) ? View.GONE : View.VISIBLE);
            applovinContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Only a failed AdMob interstitial load starts the Facebook interstitial load, so the networks
     * are requested one after another rather than all at once.
     */
    com.google.android.gms.ads.AdListener adMobInterstitialListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d(LOG_TAG, "AdMob interstitial onAdLoaded");
        }

        @Override
        public void onAdClosed() {
            Log.d(LOG_TAG, "AdMob interstitial onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(LOG_TAG, "AdMob interstitial onAdFailedToLoad, errorCode = " + errorCode);
            // fall back to the FB interstitial
            if (!isAdFree()){
                interstitialAd.loadAd();
            }
        }
    };

    // FB
    private com.facebook.ads.AdView fbBannerView;
    private LinearLayout fbBannerContainer;
    protected InterstitialAd interstitialAd;

    /**
     * On error the Facebook container is hidden, and the AppLovin banner, the last fallback, is
     * loaded and shown unless ad-free. A successful load only logs, leaving the visibility that
     * the AdMob failure handler set.
     */
    AdListener fbBannerListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(LOG_TAG, "FB banner onError: " + adError.getErrorMessage());
            // skip FB
            fbBannerContainer.setVisibility(View.GONE);
            // show Applovin
            applovinBannerView.loadNextAd();
            applovinContainer.setVisibility( (isAdFree()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(LOG_TAG, "FB banner onAdLoaded");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(LOG_TAG, "FB banner onAdClicked");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(LOG_TAG, "FB banner onLoggingImpression");
        }
    };

    /**
     * A Facebook interstitial error asks the AppLovin ad service for an interstitial;
     * applovinInterstitialListener receives it and stores it in applovinAd for showInterstitial.
     */
    InterstitialAdListener fbInterstitialListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(LOG_TAG, "FB interstitial onError: " + adError.getErrorMessage());
            if (!isAdFree()) {
                AppLovinSdk
                        .getInstance(BaseAdActivity.this)
                        .getAdService()
                        .loadNextAd(AppLovinAdSize.INTERSTITIAL, applovinInterstitialListener);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(LOG_TAG, "FB interstitial onAdLoaded");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(LOG_TAG, "FB interstitial onAdClicked");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(LOG_TAG, "FB interstitial onLoggingImpression");
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.d(LOG_TAG, "FB interstitial onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.d(LOG_TAG, "FB FULL onInterstitialDismissed");
            // Closing a Facebook interstitial triggers a fresh AdMob banner request with the
            // shared adRequest when not ad-free.
            if (!isAdFree()) {
                adMobBanner.loadAd(adRequest);
            }
        }
    };

    // APPLOVIN banner+interstitial
    private AppLovinAdView applovinBannerView;
    private LinearLayout applovinContainer;
    private AppLovinInterstitialAdDialog applovinInterstitialDialog;
    /**
     * Stays null until applovinInterstitialListener.adReceived runs; it is the ad passed to
     * showAndRender.
     */
    private AppLovinAd applovinAd;

    AppLovinAdLoadListener applovinBannerListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin banner load");
        }

        @Override
        public void failedToReceiveAd(int i) {
            // Code 204 is logged as no-fill and any other code is logged with its value; no
            // further banner fallback follows AppLovin.
            if (i == 204) {
                Log.d(LOG_TAG, "Applovin banner no-fill: No ads are currently available for this device/country");
            } else {
                Log.d(LOG_TAG, "Applovin banner error load code = " + i);
            }
        }
    };

    AppLovinAdLoadListener applovinInterstitialListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin Interstitial adReceived");
            applovinAd = appLovinAd;
        }

        @Override
        public void failedToReceiveAd(int i) {
            // A failed AppLovin interstitial load leaves applovinAd unchanged.
            if (i == 204) {
                Log.d(LOG_TAG, "Applovin Interstitial no-fill: No ads are currently available for this device/country");
            } else {
                Log.d(LOG_TAG, "Applovin Interstitial error load code = " + i);
            }
        }
    };

    /**
     * Attached to the AppLovin interstitial dialog in setupApplovin; both callbacks only log.
     */
    public AppLovinAdVideoPlaybackListener applovinVideoListener = new AppLovinAdVideoPlaybackListener() {
        // A user started watching a video ad.
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin Interstitial video play start");
        }

        // A user finished watching a video ad, either by watching all the way through or dismissing immediately.
        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            Log.d(LOG_TAG, "Applovin Interstitial video play end");
        }
    };

    /**
     * Shows at most one interstitial, trying AdMob, then Facebook, then AppLovin. Nothing is shown
     * when ad-free or before the delayed init has created the ad objects, because each branch
     * checks for null first.
     */
    public void showInterstitial() {
        if (!isAdFree()) {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // A Facebook ad that is loaded but invalidated shows nothing, and the chain does
                // not go on to AppLovin.
                if (!interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                }
            } else if (applovinInterstitialDialog != null && applovinInterstitialDialog.isAdReadyToDisplay()) {
                applovinInterstitialDialog.showAndRender(applovinAd);
                Log.d(LOG_TAG, "AppLoving Interstitial show");
            }
        }
    }

    protected void initializeAdLibs() {
        Log.d(LOG_TAG, "inside initializeAdLibs");
        if (adsEnabled){
            Log.d(LOG_TAG, "START initializeAdLibs");
            // admob init
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
            MobileAds.setAppMuted(getResources().getBoolean(R.bool.mute_video));

            // FB init
            AdSettings.setIsChildDirected(getResources().getBoolean(R.bool.is_child_directed));

            // Applovin init
            AppLovinSdk.initializeSdk(this);
            AppLovinSdk.getInstance(this).getSettings().setMuted(getResources().getBoolean(R.bool.mute_video));
        }
    }

    // adMob,banner
    protected void setupSmartBanner() {
        // admob
        RelativeLayout adHolder = findViewById(R.id.ad_holder);
        // Fixes the holder at the smart banner's pixel height, so it keeps that height whether or
        // not a banner has loaded; requestLayout applies the changed params.
        adHolder.getLayoutParams().height = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this);
        adHolder.requestLayout();

        Log.d(LOG_TAG, "SMART_BANNER height = " + com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this));
    }

    protected void setupAdMob(){
        // AdMob, Banner
        AdRequest.Builder  requestBuilder= new  AdRequest.Builder ();
        // Devices whose ids come from these string resources receive AdMob test ads.
        requestBuilder.addTestDevice(getString(R.string.test_device_galaxy4));
        requestBuilder.addTestDevice(getString(R.string.test_device_galaxy5));
        requestBuilder.addTestDevice(getString(R.string.test_device_huawei));
        requestBuilder.addTestDevice(getString(R.string.test_device_tab7));
        adRequest = requestBuilder.build();

        adMobBanner = findViewById(R.id.adView);
        // When ad-free the AdMob view is INVISIBLE rather than GONE, so it keeps its space in the
        // layout, while the other networks' containers use GONE.
        adMobBanner.setVisibility( (isAdFree()) ? View.INVISIBLE : View.VISIBLE);
        adMobBanner.setAdListener(adMobBannerListener);
        if (!isAdFree()){
            adMobBanner.loadAd(adRequest);
        }


        // AdMob, Interstitial
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getResources().getString(R.string.adInterstetialId));
        adMobInterstitial.setAdListener(adMobInterstitialListener);
        // This load starts the interstitial chain; if it fails, adMobInterstitialListener starts
        // the Facebook load.
        if (!isAdFree()){
            adMobInterstitial.loadAd(adRequest);
        }
    }

    protected void setupApplovin(){
        // Applovin, Banner
        applovinBannerView =  new AppLovinAdView(AppLovinAdSize.BANNER, this);
        applovinBannerView.setAdLoadListener(applovinBannerListener);

        applovinContainer = findViewById(R.id.applovin_container);
        applovinContainer.addView(applovinBannerView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Applovin, Interstitial
        applovinInterstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        applovinInterstitialDialog.setAdVideoPlaybackListener(applovinVideoListener);
    }

    //  AppBrain
    protected com.appbrain.h appBrainInterstitial;

    /**
     * Passes a constant, the activity and the activity as a Context to the object returned by
     * com.appbrain.h.b(), then stores that object in appBrainInterstitial, which stays null until
     * the delayed init has run.
     */
    protected void setupAppBrain() {
        com.appbrain.h appBrain = com.appbrain.h.b();
        appBrain.a(com.appbrain.a_2.j);
        appBrain.a(this);
        appBrain.a((Context) this);
        // Init object
        appBrainInterstitial = appBrain;
    }

    protected void setupFacebook() {
        // FB, Banner
        fbBannerView = new com.facebook.ads.AdView(this, getString(R.string.fb_banner_id), ((getResources().getBoolean(R.bool.portrait_only)) ?  AdSize.BANNER_HEIGHT_50 : AdSize.BANNER_HEIGHT_90));
        fbBannerView.setAdListener(fbBannerListener);

        fbBannerContainer = findViewById(R.id.fb_container);
        fbBannerContainer.addView(fbBannerView);
        // The view is added and the container made visible here, but the Facebook banner is only
        // loaded after the AdMob banner fails.
        fbBannerContainer.setVisibility( (isAdFree()) ? View.GONE : View.VISIBLE);

        // FB, Interstitial
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interestitial_id));
        // The Facebook interstitial is not loaded here; adMobInterstitialListener starts its load
        // after an AdMob failure.
        interstitialAd.setAdListener(fbInterstitialListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupSmartBanner();

        // Admobs + Fb + Applovin + Appbrain = init
        initRunnable = () -> {
            // The SDKs are initialized before any view is built. setupAdMob runs before
            // setupFacebook and setupApplovin, whose containers its listeners use when loads
            // report back.
            initializeAdLibs();
            setupAdMob();
            setupFacebook();
            setupApplovin();
            setupAppBrain();
        };
        // The setup runs one second later on the main thread, after the subclass's own onCreate
        // has returned.
        this.handler.postDelayed(initRunnable, 1_000);
    }

    @Override
    public void onDestroy(){
        // Removing the callback first stops the delayed init from running on a destroyed activity;
        // the null checks cover a destroy within the first second, before any ad view exists.
        this.handler.removeCallbacks(initRunnable);
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }

        if (fbBannerView != null) {
            fbBannerView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        // Admobs
        if (adMobBanner != null && !isAdFree()) {
            // The banner is reloaded on every resume when present and not ad-free, before
            // super.onResume and the visibility update.
            adMobBanner.loadAd(adRequest);
        }
        super.onResume();
        updateAdVisibility();
    }

    @Override
    protected void updateAdVisibility() {
        super.updateAdVisibility();
        // This method only hides views: when isAdFree() is false nothing is made visible here, so
        // visibility is left to the setup methods and load listeners.
        if (isAdFree()) {
            // banner from Admobs
            if (adMobBanner != null) {
                adMobBanner.setVisibility(View.INVISIBLE);
            }
            // banner from Facebook
            if (fbBannerContainer != null) {
                fbBannerContainer.setVisibility(View.GONE);
            }

            if (applovinContainer != null) {
                applovinContainer.setVisibility(View.GONE);
            }
        }

    }
}
