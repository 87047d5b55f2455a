// Stand-in for the AdMob SDK's banner view. It answers as an offline device does: every load
// fails with no fill, posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private b_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    /** Loads a banner for the request: none can be had offline, so the listener hears no fill. */
    public void a(d request) {
        final b_2 target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.a(b_2.ERROR_CODE_NO_FILL));
        }
    }

    /** Destroys the banner. */
    public void a() {
        listener = null;
    }
}
