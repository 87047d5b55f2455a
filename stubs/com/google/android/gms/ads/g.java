// Stand-in for the AdMob SDK's interstitial. It answers as an offline device does: every load
// fails with no fill, posted to the main thread, so nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    private b_2 listener;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Loads an interstitial: none can be had offline, so the listener hears no fill. */
    public void a(d request) {
        final b_2 target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.a(b_2.ERROR_CODE_NO_FILL));
        }
    }

    /** Whether an interstitial is loaded. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded interstitial; there is none. */
    public void c() {
    }
}
