// Stand-in for the Facebook Audience Network SDK (no ad network is reached here, so there is
// nothing to configure): ad settings.
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignored here; the real SDK marks its ad requests child-directed.
     */
    public static void setIsChildDirected(boolean childDirected) {
    }
}
