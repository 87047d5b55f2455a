// Stand-in for the AppLovin SDK's banner view. It answers as an offline device does: every load
// fails with no fill (code 204), posted to the main thread.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        // Without a listener nothing loads here; the real view loads ads regardless.
        if (listener != null) {
            AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, listener);
        }
    }
}
