/*
 * Shared helpers for the tests: advancing the main looper, drawing the window so that animations
 * move on, binding a real SoundPlayerService whose every track lasts 500 ms, swapping resources to
 * act as a one-pack build, and planting an interstitial that is always ready. The one-pack
 * subclasses override getResources, so every read of packs_array in those screens sees one entry.
 * lastTrack is static and set by the media info provider, so it holds the last source given to any
 * shadow player during the test.
 */
package com.renvovo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** What Android itself does and Robolectric leaves to the caller, and a one-pack build. */
final class Host {
    static final int TRACK_MS = 500;
    static DataSource lastTrack;

    private Host() {
    }

    static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets DrawerLayout's slide run: it only advances while the screen is drawn. */
    static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap scratch = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten rounds of 60 ms each give the slide 600 ms of time, with a frame drawn every round.
        for (int i = 0; i < 10; i++) {
            idle(60);
            screen.draw(new Canvas(scratch));
        }
    }

    /** Binds SoundPlayerService for real and lets the media player play every raw track. */
    static SoundPlayerService soundService() {
        Application app = RuntimeEnvironment.getApplication();
        SoundPlayerService service = Robolectric.buildService(SoundPlayerService.class).create().get();
        // Registers the service's binder for its component, so the activity's bindService connects
        // to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundPlayerService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            lastTrack = source;
            // Every source gets a 500 ms length and no preparation delay, and lastTrack records it
            // for the assertions.
            return new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0);
        });
        return service;
    }

    static DataSource track(int rawId) {
        // Builds the android.resource URI for a raw id, for comparison with the recorded
        // lastTrack.
        return DataSource.toDataSource("android.resource://com.renvovo.main/" + rawId);
    }

    /** The resources of a build that ships only the first pack. */
    static Resources onePack(Resources base) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] items = super.getStringArray(id);
                // Only packs_array is cut, down to its first entry; every other array passes
                // through unchanged.
                return (id == R.array.packs_array) ? Arrays.copyOf(items, 1) : items;
            }
        };
    }

    static class OnePackScreen extends MainScreen {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once on first use and then reused, so every read sees the same trimmed
            // instance.
            return (resources != null) ? resources : (resources = onePack(super.getResources()));
        }
    }

    static class OnePackCards extends FlashcardActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            return (resources != null) ? resources : (resources = onePack(super.getResources()));
        }
    }

    /**
     * Runs a screen's ad setup, then hands it a Facebook interstitial that has an ad ready (the
     * AdMob SDK's interstitial is final, and its loads fail on this host).
     */
    static ReadyInterstitial readyInterstitial(BaseAdActivity screen) {
        // Idles 1100 ms first so the screen's one-second ad setup has already run and cannot
        // replace the planted interstitial.
        idle(1100);
        ReadyInterstitial interstitial = new ReadyInterstitial(screen);
        screen.interstitialAd = interstitial;
        return interstitial;
    }

    /** A Facebook interstitial that has an ad ready, and counts how often it is shown. */
    static class ReadyInterstitial extends com.facebook.ads.InterstitialAd {
        int shown;

        ReadyInterstitial(Context context) {
            super(context, "ready");
        }

        @Override
        public boolean isAdLoaded() {
            return true;
        }

        @Override
        public boolean isAdInvalidated() {
            return false;
        }

        @Override
        public boolean show() {
            shown++;
            return true;
        }
    }
}
