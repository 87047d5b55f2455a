/*
 * Drives MainScreen under Robolectric to check ads: the order in which banner and interstitial
 * networks take over after the one-second setup, the showInterstitial gate, how often back shows
 * an interstitial, and how owning the remove-ads product switches all of it off. Time passes only
 * through Host.idle, which runs the main looper. Tests replace listeners or ad objects in the
 * screen's fields after it opens, and the After hook clears ownership so each test starts unpaid.
 */
package com.renvovo.main;

import static com.renvovo.main.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.android.vending.billing.StoreBilling;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void unpaid() {
        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, false);
    }

    private static MainScreen open() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    private static int visibility(MainScreen screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Records what reaches the AppLovin interstitial listener, the last in the chain. */
    private static List<Integer> recordAppLovinInterstitial(MainScreen screen) {
        List<Integer> failures = new ArrayList<>();
        // The listener is swapped before the one-second mark, so the load result of the last
        // fallback reaches this recorder and not the screen's own listener.
        screen.applovinInterstitialListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                failures.add(errorCode);
            }
        };
        return failures;
    }

    /** An AppBrain interstitial that is always ready, and counts how often it is shown. */
    private static class ReadyAppBrain extends com.appbrain.h {
        int shown;

        @Override
        public boolean b(Context context) {
            shown++;
            return true;
        }
    }

    @Test
    public void oneSecondAfterOpeningBannersAndInterstitialsFallBackToAppLovin() {
        MainScreen screen = open();
        List<Integer> appLovinFailures = recordAppLovinInterstitial(screen);
        // At 900 ms the ad setup has not run, so both fallback containers are still hidden; the
        // next 200 ms passes the one-second mark.
        idle(900);
        assertEquals(View.GONE, visibility(screen, R.id.fb_container));
        assertEquals(View.GONE, visibility(screen, R.id.applovin_container));

        idle(200);
        assertEquals(View.VISIBLE, visibility(screen, R.id.adView));
        assertEquals(View.GONE, visibility(screen, R.id.fb_container));
        assertEquals(View.VISIBLE, visibility(screen, R.id.applovin_container));
        // Exactly one failure reached the AppLovin interstitial, so the chain ran once, all the
        // way to its end.
        assertEquals(List.of(204), appLovinFailures);

        // AdMob failing alone shows the Facebook banner until Facebook answers
        screen.adMobBannerListener.onAdFailedToLoad(3);
        assertEquals(View.VISIBLE, visibility(screen, R.id.fb_container));
        assertEquals(View.GONE, visibility(screen, R.id.applovin_container));
        // Once the looper handles the Facebook banner's answer, the AppLovin container takes its
        // place.
        idle(10);
        assertEquals(View.GONE, visibility(screen, R.id.fb_container));
        assertEquals(View.VISIBLE, visibility(screen, R.id.applovin_container));
    }

    @Test
    public void showInterstitialShowsTheReadyOneUnlessAdFree() {
        MainScreen screen = open();
        Host.ReadyInterstitial interstitial = Host.readyInterstitial(screen);
        screen.showInterstitial();
        assertEquals(1, interstitial.shown);

        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, true);
        screen.showInterstitial();
        // The count stays at 1 because ownership is checked when showInterstitial is called, so
        // the interstitial that is already loaded is not shown.
        assertEquals(1, interstitial.shown);
    }

    @Test
    public void adFreeHidesEveryAdAndLoadsNone() {
        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, true);
        MainScreen screen = open();
        List<Integer> appLovinFailures = recordAppLovinInterstitial(screen);
        // The product is owned before the screen opens, so even after the one-second mark nothing
        // loads and the recorder stays empty.
        idle(1100);
        assertEquals(View.INVISIBLE, visibility(screen, R.id.adView));
        assertEquals(View.GONE, visibility(screen, R.id.fb_container));
        assertEquals(View.GONE, visibility(screen, R.id.applovin_container));
        assertTrue(appLovinFailures.isEmpty());
    }

    @Test
    public void backShowsTheAppBrainInterstitialAboutOneTimeInFourUnlessPremium() {
        MainScreen screen = open();
        idle(1100);
        ReadyAppBrain appBrain = new ReadyAppBrain();
        screen.appBrainInterstitial = appBrain;
        // At about one show in four, 400 presses give around 100; the wide window from 50 to 150
        // allows for chance.
        for (int press = 0; press < 400; press++) {
            screen.onBackPressed();
        }
        assertTrue("shown " + appBrain.shown, appBrain.shown > 50 && appBrain.shown < 150);

        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, true);
        appBrain.shown = 0;
        // Once the product is owned, back skips the interstitial and finishes the screen.
        screen.onBackPressed();
        assertEquals(0, appBrain.shown);
        assertTrue(screen.isFinishing());
    }
}
