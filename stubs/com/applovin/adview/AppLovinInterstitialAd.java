// Stand-in for the AppLovin SDK (no ad network is reached here): makes the interstitial dialog,
// which never has an ad ready, since no load succeeds offline.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
            }

            @Override
            public boolean isAdReadyToDisplay() {
                return false;
            }

            // Does nothing here; the real dialog shows the ad passed in.
            @Override
            public void showAndRender(AppLovinAd ad) {
            }
        };
    }
}
