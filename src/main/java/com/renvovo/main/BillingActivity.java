/*
 * Gives every screen the same start: onCreate runs the platform setup and then calls
 * setCustomContentView, which subclasses override to set their layout. Remove-ads ownership is not
 * cached here; each isPremiumUser or isAdFree call asks StoreBilling again, so a completed
 * purchase counts at once. A purchase result goes either to the updateAdVisibility hook or to a
 * short toast.
 */
package com.renvovo.main;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.StoreBilling;

/**
 * Base screen. It sets the content through setCustomContentView() and owns the remove-ads
 * purchase, asking the store's billing service whether the product is owned.
 */
public class BillingActivity extends AppCompatActivity {
    static final String REMOVE_ADS_PRODUCT = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the window exists when a subclass sets its layout;
        // showParentsMenu later depends on that layout.
        setCustomContentView();
    }

    // Screens set their layout here.
    public void setCustomContentView() {
    }

    public boolean isPremiumUser() {
        return StoreBilling.isOwned(REMOVE_ADS_PRODUCT);
    }

    protected boolean isAdFree() {
        return isPremiumUser();
    }

    public void purchaseRemoveAds() {
        // The callback gets whether the product is owned once the purchase flow ends; a false
        // result only shows the toast and leaves ads as they are.
        StoreBilling.purchase(REMOVE_ADS_PRODUCT, owned -> {
            if (owned) {
                updateAdVisibility();
            } else {
                Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Called when a purchase completes, so ads hide at once.
    protected void updateAdVisibility() {
    }

    // The navigation drawer holds the parents' entries.
    public void showParentsMenu() {
        // The subclass layout must contain drawer_layout; otherwise findViewById returns null and
        // openDrawer throws.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }
}
