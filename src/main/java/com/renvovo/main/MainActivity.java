/*
 * Adds a navigation drawer, with four similar apps, sharing, rating, ad removal and a link to all
 * apps, on top of the inherited ad handling. loadSimilarApps reuses a downloaded similarapps.json
 * when it is at most seven days old; otherwise it asks DownloadManager for a new copy, and
 * downloadReceiver then records the completion time in shared preferences and fills the drawer
 * from the file. The similar-app menu items take their titles from the parsed map and open store
 * pages for its keys. When the map holds fewer than four entries, clicks fall back to packages
 * from string resources. onCreate must set prefs and downloadManager before either path runs.
 */
package com.renvovo.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener{

    private static String LOG_TAG2 = "ZDNPLX_MAIN";

    // key for refresh JSON
    public static String jsonDownloadedKey = "JSON_FILE_DOWNLOADED";
    /**
     * Read in onCreate into launchCount, with 1 as the default.
     */
    public static String launchNumberKey = "LAUNCH_NUMBER";

    protected SharedPreferences prefs;
    /**
     * Starts empty and is replaced when the JSON is parsed. Keys are used as package names and
     * values as menu titles.
     */
    protected HashMap<String,String> similarApps = new HashMap<>();
    /**
     * When above 3, populateNavigationView changes the similar-apps heading to drawer_menu1.
     */
    protected int launchCount = 1;

    // DOWNLOAD MANAGER
    private long pendingDownloadId = 0;
    private DownloadManager downloadManager = null;

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The completion time is stored before the file check, and the drawer is filled only
            // if similarapps.json exists in the app's external downloads folder.
            if (pendingDownloadId == id) {
                Log.d(LOG_TAG2, "Download Manager onCompleteJson, intent = " + intent.getAction());
                File apkDownloadsFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (apkDownloadsFolder != null) {
                    Calendar calendar = Calendar.getInstance();
                    prefs.edit().putLong(jsonDownloadedKey, calendar.getTimeInMillis()).apply();

                    File jsonFile = new File(apkDownloadsFolder.getAbsolutePath(), "similarapps.json");
                    if (jsonFile.exists()) {
                        populateNavigationView(jsonFile);
                    }
                }
            }
        }
    };

    /**
     * Counts whole days since the stored time by integer division, so partial days are dropped: 7
     * days 23 hours gives 7 and is fresh, while 8 days (691,200,000 ms) gives 8 and is stale. A
     * missing key defaults to now, giving 0 days and counting as fresh.
     */
    private boolean isJsonFresh() {
        Calendar today = Calendar.getInstance();
        Log.d(LOG_TAG2, "jsonFileIsNew today= " + today.getTimeInMillis());

        long jsonLibModify = prefs.getLong(jsonDownloadedKey, today.getTimeInMillis());

        long diff = today.getTimeInMillis() - jsonLibModify;
        long days = (((diff / 1000) / 60) / 60) / 24;
        Log.d(LOG_TAG2, "jsonFileIsNew days= " + days);

        return (days <= 7);
    }

    private void populateNavigationView(File jsonFile){
        Log.d(LOG_TAG2, "setupNavigationView");

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_menu = navigationView.getMenu();

        if (launchCount > 3){
            // set new menu  title
            nav_menu.findItem(R.id.similar_menu).setTitle(getString(R.string.drawer_menu1));
        }

        // random for icons in navigation menu
        int ran = new Random().nextInt(4) + 1;
        String similarIconName = "ic_similar"+ran;
        int similarIcon = this.getResources().getIdentifier(similarIconName, "drawable", this.getPackageName());

        // 1. get json
        SimilarAppsJson zodJSON = new SimilarAppsJson();
        JSONObject jsonObject = zodJSON.readFile(jsonFile);

        // 2. get array
        JSONArray jsonArray = zodJSON.getArray(jsonObject);

        // 3. get items from array
        this.similarApps = zodJSON.getApps(jsonArray, 4);

        //similar apps list to array
        List<String> keys = new ArrayList<>(similarApps.keySet());
        // With fewer than four entries the four items keep their existing titles and icons.
        if (similarApps.size() >= 4){
            nav_menu.findItem(R.id.nav_app1).setTitle(similarApps.get(keys.get(0)));
            nav_menu.findItem(R.id.nav_app1).setIcon(similarIcon);

            nav_menu.findItem(R.id.nav_app2).setTitle(similarApps.get(keys.get(1)));
            nav_menu.findItem(R.id.nav_app2).setIcon(similarIcon);

            nav_menu.findItem(R.id.nav_app3).setTitle(similarApps.get(keys.get(2)));
            nav_menu.findItem(R.id.nav_app3).setIcon(similarIcon);

            nav_menu.findItem(R.id.nav_app4).setTitle(similarApps.get(keys.get(3)));
            nav_menu.findItem(R.id.nav_app4).setIcon(similarIcon);
        }
    }

    /**
     * Enqueues only when external storage is mounted and the app's external downloads folder
     * exists; the result reaches downloadReceiver through pendingDownloadId.
     */
    private void downloadJsonFile(String uri){
        Log.d(LOG_TAG2, "downloadJSONFile");

        Uri jsonFilePath = Uri.parse(uri);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Environment.getExternalStorageDirectory().mkdirs();
            File apkDownloadsFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (apkDownloadsFolder != null) {
                File jsonFile = new File(apkDownloadsFolder.getAbsolutePath(), "similarapps.json");
                if (jsonFile.exists()) {
                    // The old copy is deleted first so the new download can take the fixed name
                    // similarapps.json that loadSimilarApps and the receiver read.
                    jsonFile.delete();
                }

                // Wi-Fi and mobile networks are allowed, roaming is not.
                DownloadManager.Request request = new DownloadManager.Request(jsonFilePath)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "similarapps.json");

                // Replaces any earlier pending id, so only the latest request's completion is
                // handled.
                pendingDownloadId = downloadManager.enqueue(request);
            }
        }
    }

    // share app with friends
    public void shareApp(){
        String packageName = getPackageName();
        // The link is http_app_link followed by this app's package name, and it is appended to
        // share_text after a blank line.
        String shareUrl = getString(R.string.http_app_link) + packageName;
        String shareText = getString(R.string.share_text) + " \n\n" + shareUrl;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_text)));
    }

    // load similar apps, JSON
    protected void loadSimilarApps() {
        // If the external files folder is unavailable, the drawer is neither filled nor refreshed.
        File apkDownloadsFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (apkDownloadsFolder != null) {
            File jsonFile = new File(apkDownloadsFolder.getAbsolutePath(), "similarapps.json");
            Log.d(LOG_TAG2, "jsonFile = " + jsonFile.getAbsolutePath());

            // check file
            boolean jsonFileExist = false;
            if (jsonFile != null && jsonFile.exists()) {
                jsonFileExist = jsonFile != null && jsonFile.exists();
            }

            // if json is Fresh
            if (jsonFileExist && isJsonFresh()) {
                // Reached only when the file exists and is fresh, so the drawer is filled at once
                // without a download.
                populateNavigationView(jsonFile);
            }
            // download fresh json
            else {
                // For a stale or missing file a new copy is requested only when adsEnabled is
                // true; downloadReceiver fills the drawer once the download completes.
                if (adsEnabled) {
                    String jsonLink = getString(R.string.similar_apps_json_link);
                    downloadJsonFile(jsonLink);
                }
            }
        }
    }

    // ALERT INITIAL IN APP BILLING
    public void showUpgradeDialog(Context context, String price) {
        // The price string is the dialog message; the single yes button starts purchaseRemoveAds.
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage(price)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    purchaseRemoveAds();
                }).create().show();
    }

    // controle click menu navigationdrawer
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch, including ids not listed, ends by closing the drawer and returning true.
        int id = item.getItemId();

        Intent i;
        String uri;
        List<String> keys = new ArrayList<>(similarApps.keySet());
        String appPackage = "";

        Log.d(LOG_TAG2,"onNavigationItemSelected = " + similarApps.keySet());

        // Each similar-app item opens market_rate_link + package + utm_link; for example, the
        // second item uses keys.get(1) when the map has at least four entries and
        // R.string.market_app2 otherwise.
        if (id == R.id.nav_app1) {
            appPackage = (similarApps.size() >= 4) ? keys.get(0) : getString(R.string.market_app1);
            i = new Intent(Intent.ACTION_VIEW);
            uri = getString(R.string.market_rate_link) + appPackage + getString(R.string.utm_link);
            i.setData(Uri.parse(uri));
            startActivity(i);
        } else if (id == R.id.nav_app2) {
            appPackage = (similarApps.size() >= 4) ? keys.get(1) : getString(R.string.market_app2);
            i = new Intent(Intent.ACTION_VIEW);
            uri = getString(R.string.market_rate_link) + appPackage + getString(R.string.utm_link);
            i.setData(Uri.parse(uri));
            startActivity(i);
        } else if (id == R.id.nav_app3) {
            appPackage = (similarApps.size() >= 4) ? keys.get(2) : getString(R.string.market_app3);
            i = new Intent(Intent.ACTION_VIEW);
            uri = getString(R.string.market_rate_link) + appPackage + getString(R.string.utm_link);
            i.setData(Uri.parse(uri));
            startActivity(i);
        } else if (id == R.id.nav_app4) {
            appPackage = (similarApps.size() >= 4) ? keys.get(3) : getString(R.string.market_app4);
            i = new Intent(Intent.ACTION_VIEW);
            uri = getString(R.string.market_rate_link) + appPackage + getString(R.string.utm_link);
            i.setData(Uri.parse(uri));
            startActivity(i);
        } else if (id == R.id.nav_remove_ads) {
            purchaseRemoveAds();
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            showRateDialog(0);
        } else if (id == R.id.nav_all_apps) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.market_all_apps_link)));
            startActivity(i);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    // rate us
    protected void showRateDialog(final int later) {

        final RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.threshold(5f);
        builder.title(getString(R.string.new_rate_title));
        builder.formTitle(getString(R.string.new_rate_form_title));
        builder.formHint(getString(R.string.new_rate_form_hint));
        builder.formCancelText(getString(android.R.string.cancel));
        builder.formSubmitText(getString(android.R.string.ok));
        builder.negativeButtonText(getString(R.string.new_rate_button_never));
        builder.ratingBarColor(R.color.gold);
        builder.ratingBarBackgroundColor(R.color.grey_400);
        // Feedback from the rating form is sent through an email chooser, with the app name in the
        // subject.
        builder.onRatingBarFormSumbit(feedback -> {
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:" + getString(R.string.new_rate_email_address)));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.new_rate_email_subject) + " - " + getString(R.string.app_name));
            email.putExtra(Intent.EXTRA_TEXT, feedback);
            startActivity(Intent.createChooser(email, getString(R.string.new_rate_email_chooser)));
        });

        // The label passed to positiveButtonText is the cancel text when later is 0, as from the
        // drawer's rate item; when later > 0 it is new_rate_button_later and session(later) is
        // also set.
        String negativeText = getString(android.R.string.cancel);
        if (later > 0){
            builder.session(later);
            negativeText = getString(R.string.new_rate_button_later);
        }

        builder.positiveButtonText(negativeText);
        builder.build().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already posted the delayed ad setup, which runs after this method
        // returns.
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Navigation Draawer
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // prefs and downloadManager are assigned here, and isJsonFresh, downloadJsonFile and
        // downloadReceiver rely on them being set.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Launch key preference
        this.launchCount = prefs.getInt(launchNumberKey, 1);

        // Download Magager init
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }
}
