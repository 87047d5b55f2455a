// Stand-in for the AdMob SDK's ad request (no ad network is reached here).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** An ad request for the listed test devices; built by {@link a_2}. */
public class d {
    final List<String> testDevices;

    d(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** Request builder: b(String) adds a test device, a() builds. */
    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        public a_2 b(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public d a() {
            return new d(new ArrayList<>(testDevices));
        }
    }
}
