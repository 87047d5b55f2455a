// Stand-in for the AppLovin SDK (no ad network is reached here). It answers as an offline device
// does: every load fails with no fill (code 204), posted to the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** The error code of a load that found no ad. */
    public static final int NO_FILL = 204;

    private static AppLovinSdk instance;

    private final Settings settings = new Settings();
    private final AdService adService = new AdService();

    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public AdService getAdService() {
        return adService;
    }

    public static class Settings {
        /**
         * Ignored here; the real SDK mutes video ads with this setting.
         */
        public void setMuted(boolean muted) {
        }
    }

    public static class AdService {
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(NO_FILL));
        }
    }
}
