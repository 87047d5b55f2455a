// Stand-in for the old support library's ContextCompat, which the rating dialog calls: it hands
// on to androidx's.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
