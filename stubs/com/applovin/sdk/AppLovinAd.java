// Stand-in for the AppLovin SDK (no ad network is reached here): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
