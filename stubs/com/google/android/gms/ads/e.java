// Stand-in for the AdMob SDK's ad size (no ad network is reached here).
package com.google.android.gms.ads;

import android.content.Context;

/** An ad size; {@link #k} is the smart banner. */
public class e {
    /** Smart banner: full width, 50 dp high. */
    public static final e k = new e(50);

    private final int heightDp;

    private e(int heightDp) {
        this.heightDp = heightDp;
    }

    /** This size's height in pixels on the given context's display. */
    public int a(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
