/*
 * Shows the grid of packs and opens FlashcardActivity for the chosen pack, passing its zero-based
 * position under packSoundNumberKey. Locked packs, listed by one-based number in lock_array, are
 * loaded into lockedPacks once in onCreate. The click listener and PackAdapter apply the same test
 * to that set together with isPremiumUser, so the lock icon and the upgrade dialog follow one
 * rule. With a single pack the screen forwards straight to it on creation, and onDestroy counts
 * launches and unregisters the download receiver.
 */
package com.renvovo.main;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

public class MainScreen extends MainActivity {
    public static String packSoundNumberKey = "PACK_SOUND_NUMBER";
    private GridView gridView;
    private String logTag = "ZDNPLX_MAIN";
    private int columnCount = 2;
    private HashSet<Integer> lockedPacks;

    @Override
    public void setCustomContentView() {
        adsEnabled = true;
        setContentView(R.layout.activity_mainscreen);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        loadSimilarApps();

        // The forward still leaves this screen under FlashcardActivity, and the grid below is
        // built either way; the rate dialog is requested here only with several packs.
        if (getResources().getStringArray(R.array.packs_array).length == 1) {

            Intent forwardIntent = new Intent(this, FlashcardActivity.class);
            forwardIntent.putExtra(MainScreen.packSoundNumberKey, 0);
            startActivity(forwardIntent);

        } else {
            showRateDialog(3);
        }

        // Must run before the adapter is set, because the adapter's getView reads lockedPacks.
        buildLockedPacks();
        gridView = this.findViewById(R.id.myGrid);
        gridView.setAdapter(new PackAdapter(this));
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setNumColumns(columnCount);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu click events.
        if (item.getItemId() == R.id.menu_for_parents) {
            showParentsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_more_apps) {

            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
            moreAppsIntent.setData(Uri.parse(getResources().getString(R.string.market_all_apps_link)));
            startActivity(moreAppsIntent);
            return true;
        } else if (item.getItemId() == R.id.menu_rateus) {

            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(getResources().getString(R.string.market_rate_link) + getApplicationContext().getPackageName()));
            startActivity(rateIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions are zero-based and lock_array is one-based: a lock entry of 3 locks the
            // tile at position 2.
            if (lockedPacks.contains(position + 1) && !isPremiumUser()) {
                showUpgradeDialog(MainScreen.this, getString(R.string.unlock_upgrade_dialog_text));
            } else {
                Intent forwardIntent = new Intent(MainScreen.this, FlashcardActivity.class);
                forwardIntent.putExtra(packSoundNumberKey, position);
                startActivity(forwardIntent);
            }
        }
    };

    /**
     * Boxing to Integer is needed because Arrays.asList on an int[] would give a one-element list
     * holding the array; duplicates collapse in the set, and an empty array locks nothing.
     */
    private void buildLockedPacks() {
        // Access the Resources object.
        Resources res = getResources();
        // Convert from int[] to Integer[].
        int[] lockArray = res.getIntArray(R.array.lock_array);
        Integer[] lockArrayInteger = new Integer[lockArray.length];

        for (int i = 0; i < lockArray.length; i++) {
            lockArrayInteger[i] = lockArray[i];
        }

        lockedPacks = new HashSet<Integer>(Arrays.asList(lockArrayInteger));
        Log.d(logTag, "lockSet: " + lockedPacks.toString());
    }

    @Override
    public void onBackPressed() {

        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);

        if ((mDrawerLayout.isDrawerOpen(GravityCompat.START))) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // For non-premium users about one press in four, the values 1..1000 divisible by 4,
            // calls b; otherwise back proceeds normally.
            int RANDOM = new Random().nextInt(1000) + 1;
            Log.d("ZDNPLX_ADS", "RANDOM onBackPressed = " + RANDOM);
            if (!isPremiumUser()) {
                if (appBrainInterstitial != null && RANDOM % 4 == 0) {
                    // A true result from b skips the back navigation; false falls through to it.
                    if (appBrainInterstitial.b(this)) {
                        // the interstitial is shown instead of going back
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // preference: launch counter
        if (launchCount >= 0) {
            launchCount++;
        }
        prefs.edit().putInt(MainActivity.launchNumberKey, launchCount).apply();
        unregisterReceiver(downloadReceiver);
    }

    public class PackAdapter extends BaseAdapter {

        private Integer[] iconIds;
        /**
         * Field initializers run before the constructor body, so packCount is ready when iconIds
         * is sized.
         */
        public final int packCount = getResources().getStringArray(R.array.packs_array).length;

        public PackAdapter(Context c) {
            iconIds = new Integer[packCount];

            for (int i = 0; i < packCount; i++) {
                // Icons are named mainscreenicon_d1 through mainscreenicon_dN; entries with no
                // matching drawable stay null.
                int iconId = getResources().getIdentifier("mainscreenicon_d" + (i + 1), "drawable", getPackageName());
                if (iconId != 0) { // 0 when nothing is found
                    iconIds[i] = iconId;
                }

            }
        }

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            // A recycled view is reused; inflating with a null parent skips the parent's layout
            // params.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.icon, null);
            }

            TextView textView = v.findViewById(R.id.icon_title);
            textView.setText(getResources().getStringArray(R.array.packs_array)[position]);

            ImageView imageView = v.findViewById(R.id.icon_image);
            imageView.setImageResource(iconIds[position]);

            ImageView lockIcon = v.findViewById(R.id.icon_lock);
            // Hidden first because a recycled view may still show the lock from another position.
            lockIcon.setVisibility(View.GONE);
            // locked if the pack is in the lock array (numbered from 1) and the user is not premium
            if (lockedPacks.contains(position + 1) && !isPremiumUser()) {
                lockIcon.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }
}
