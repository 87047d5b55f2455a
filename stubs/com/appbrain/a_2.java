// Stand-in for the AppBrain SDK (no ad network is reached here): ad ids.
package com.appbrain;

public enum a_2 {
    j
}
