// Stand-in for the AppBrain SDK's interstitial builder. It answers as an offline device does:
// nothing preloads, so nothing is shown.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class h {
    /** Creates the builder. */
    public static h b() {
        return new h();
    }

    /** Sets the ad id. */
    public h a(a_2 adId) {
        return this;
    }

    /** Sets the activity that the interstitial is shown over. */
    public h a(Activity activity) {
        return this;
    }

    /** Preloads an interstitial. */
    public h a(Context context) {
        return this;
    }

    /** Shows the preloaded interstitial and says whether it was shown. */
    public boolean b(Context context) {
        return false;
    }
}
