// Stand-in for the AdMob SDK's ad request (no ad network is reached here, so a request carries
// nothing that is read).
package com.google.android.gms.ads;

/** An ad request; built by {@link a_2}. */
public class d {
    /** Request builder: b(String) adds a test device, a() builds. */
    public static class a_2 {
        public a_2 b(String testDevice) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
