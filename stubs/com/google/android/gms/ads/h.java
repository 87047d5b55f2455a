// Stand-in for the AdMob SDK's entry point (no ad network is reached here, so there is nothing
// to set up).
package com.google.android.gms.ads;

import android.content.Context;

/** SDK set-up: a(Context, String) initialises, a(boolean) mutes video ads. */
public class h {
    public static void a(Context context, String applicationId) {
    }

    public static void a(boolean mute) {
    }
}
