// Stand-in for the AppLovin SDK (no ad network is reached here): ad sizes.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER,
    INTERSTITIAL
}
