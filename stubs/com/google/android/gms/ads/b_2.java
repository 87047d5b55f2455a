// Stand-in for the AdMob SDK's ad listener (no ad network is reached here).
package com.google.android.gms.ads;

/** Ad listener: d() loaded, a() closed, a(int) failed with an error code. */
public abstract class b_2 {
    /** The error code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void d() {
    }

    public void a() {
    }

    public void a(int errorCode) {
    }
}
