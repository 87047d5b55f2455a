// Stand-in for the old support library's AppCompatDialog, which the rating dialog
// (com.codemybrainsout.rating:ratingdialog) extends: it hands on to androidx's.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
    public AppCompatDialog(Context context) {
        super(context);
    }
}
