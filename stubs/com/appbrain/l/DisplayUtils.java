// Stand-in for the AppBrain SDK's display helper, used by com.appbrain.hatch.HatchDrawable.
package com.appbrain.l;

import android.content.res.Resources;

public class DisplayUtils {
    /** Converts density-independent pixels to pixels with the display's density. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
