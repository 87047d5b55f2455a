/*
 * Drives MainScreen, the grid of packs, under Robolectric: toolbar and drawer, lock icons and the
 * upgrade offer for locked packs, market and share intents, the rating dialog and its feedback
 * mail, the similar-apps file that can replace drawer entries, and the remove-ads purchase.
 * getNextStartedActivity removes each intent it returns, so every action's intent is read straight
 * after that action. The After hook clears ownership so each test starts unpaid.
 */
package com.renvovo.main;

import static com.renvovo.main.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.StoreBilling;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void unpaid() {
        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, false);
    }

    private static MainScreen open() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    private static View cell(MainScreen screen, int position) {
        GridView grid = screen.findViewById(R.id.myGrid);
        // getChildAt indexes laid-out children, so it matches the adapter position only while the
        // grid shows its first item at the top.
        return grid.getChildAt(position);
    }

    private static int resourceOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void pick(MainScreen screen, int itemId) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        // Runs the menu item as if it were tapped, so the navigation listener fires even while the
        // drawer is closed.
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    private static Intent started(MainScreen screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static File similarAppsFile(String json) throws Exception {
        // Writes into the app's external Downloads folder, where the screen reads similarapps.json
        // when it opens.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "similarapps.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String apps(int count) {
        // apps(2) builds {"apps":[{"package":"org.app1","title":"App
        // 1"},{"package":"org.app2","title":"App 2"}]}.
        StringBuilder json = new StringBuilder("{\"apps\":[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"package\":\"org.app").append(i).append("\",\"title\":\"App ").append(i).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static String navTitle(MainScreen screen, int itemId) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(itemId).getTitle().toString();
    }

    @Test
    public void startShowsToolbarDrawerToggleGridWithLocksAndAdArea() {
        MainScreen screen = open();
        assertNotNull(screen.getSupportActionBar());
        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_for_parents));
        assertNotNull(toolbar.getNavigationIcon());

        GridView grid = screen.findViewById(R.id.myGrid);
        // There are two packs: the first is open and has no lock icon, the second is locked.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Shapes", ((TextView) cell(screen, 0).findViewById(R.id.icon_title)).getText().toString());
        assertEquals(R.drawable.mainscreenicon_d1, resourceOf(cell(screen, 0).findViewById(R.id.icon_image)));
        assertEquals(R.drawable.mainscreenicon_d2, resourceOf(cell(screen, 1).findViewById(R.id.icon_image)));
        assertEquals(View.GONE, cell(screen, 0).findViewById(R.id.icon_lock).getVisibility());
        assertEquals(View.VISIBLE, cell(screen, 1).findViewById(R.id.icon_lock).getVisibility());

        View adHolder = screen.findViewById(R.id.ad_holder);
        // The ad area is 50 dp high, turned into pixels with the display density and rounded.
        assertEquals(Math.round(50 * screen.getResources().getDisplayMetrics().density), adHolder.getLayoutParams().height);
    }

    @Test
    public void ratingDialogComesEveryThirdSessionAndEachClosedScreenCountsALaunch() {
        for (int session = 1; session <= 3; session++) {
            // Clearing the dialog record keeps a rating dialog from an earlier session from being
            // mistaken for this one; only the third session must show one.
            ShadowDialog.reset();
            ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(session == 3, dialog instanceof RatingDialog && dialog.isShowing());
            controller.destroy();
        }
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(MainActivity.launchNumberKey, 0));
    }

    @Test
    public void onePackBuildOpensItsCardsAtOnce() {
        // With the one-pack resources the grid is skipped, and the only pack, index 0, opens
        // straight away.
        Host.OnePackScreen screen = Robolectric.buildActivity(Host.OnePackScreen.class).setup().get();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlashcardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(MainScreen.packSoundNumberKey, -1));
    }

    @Test
    public void tappingPacksOpensOpenOnesAndOffersTheUpgradeForLockedOnes() {
        MainScreen screen = open();
        GridView grid = screen.findViewById(R.id.myGrid);
        grid.performItemClick(cell(screen, 0), 0, 0);
        Intent intent = started(screen);
        assertEquals(FlashcardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(MainScreen.packSoundNumberKey, -1));

        // A locked pack starts nothing and offers the upgrade; accepting it runs the purchase,
        // which ends unpaid and shows its toast once the looper runs.
        grid.performItemClick(cell(screen, 1), 1, 1);
        assertNull(started(screen));
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.unlock_upgrade_dialog_text), shadowOf(upgrade).getMessage().toString());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(screen.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());

        // Once the product is owned, the same tap opens pack 1, because the lock is checked at tap
        // time.
        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, true);
        grid.performItemClick(cell(screen, 1), 1, 1);
        assertEquals(1, started(screen).getIntExtra(MainScreen.packSoundNumberKey, -1));
    }

    @Test
    public void optionsMenuOpensDrawerAndMarketLinks() {
        MainScreen screen = open();
        shadowOf(screen).clickMenuItem(R.id.menu_more_apps);
        assertEquals(screen.getString(R.string.market_all_apps_link), started(screen).getDataString());
        shadowOf(screen).clickMenuItem(R.id.menu_rateus);
        // The rate link is market_rate_link followed by the app's package name.
        assertEquals(screen.getString(R.string.market_rate_link) + "com.renvovo.main", started(screen).getDataString());
        shadowOf(screen).clickMenuItem(R.id.menu_for_parents);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // The drawer's slide only moves while the screen is drawn, so settle draws frames before
        // the open state is checked.
        Host.settle(screen);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerEntriesOpenLinksShareAndCloseTheDrawer() {
        MainScreen screen = open();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once and only its closing needs
        // settle.
        drawer.openDrawer(GravityCompat.START, false);
        pick(screen, R.id.nav_app3);
        // With the default entries, the third app's link is market_rate_link, then market_app3,
        // then utm_link.
        assertEquals(screen.getString(R.string.market_rate_link) + screen.getString(R.string.market_app3) + screen.getString(R.string.utm_link),
                started(screen).getDataString());
        Host.settle(screen);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        pick(screen, R.id.nav_all_apps);
        assertEquals(screen.getString(R.string.market_all_apps_link), started(screen).getDataString());

        pick(screen, R.id.nav_share);
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.share_text) + " \n\n" + screen.getString(R.string.http_app_link) + "com.renvovo.main",
                send.getStringExtra(Intent.EXTRA_TEXT));

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes the drawer and the screen keeps running.
        screen.onBackPressed();
        Host.settle(screen);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void freshSimilarAppsFileFillsTheDrawer() throws Exception {
        // Five entries are more than the four drawer slots, and getApps returns a HashMap whose
        // order is not fixed, so the test reads each slot's title instead of expecting a given
        // app.
        similarAppsFile(apps(5));
        MainScreen screen = open();
        for (int itemId : new int[] {R.id.nav_app1, R.id.nav_app2, R.id.nav_app3, R.id.nav_app4}) {
            assertTrue(navTitle(screen, itemId).startsWith("App "));
        }
        String title = navTitle(screen, R.id.nav_app2);
        pick(screen, R.id.nav_app2);
        // substring(4) drops "App " and leaves the number, so a slot titled "App 3" must link to
        // org.app3 followed by utm_link.
        assertEquals(screen.getString(R.string.market_rate_link) + "org.app" + title.substring(4) + screen.getString(R.string.utm_link),
                started(screen).getDataString());
        // The section heading changes to drawer_menu once the file fills the entries.
        assertEquals(screen.getString(R.string.drawer_menu), navTitle(screen, R.id.similar_menu));
    }

    @Test
    public void shortOrUnreadableFilesKeepTheDefaults() throws Exception {
        // The inputs are three entries (too few), cut-off JSON and a top-level array; each one
        // leaves the default entries and links.
        for (String json : new String[] {apps(3), "{\"apps\": [", "[]"}) {
            similarAppsFile(json);
            MainScreen screen = open();
            assertEquals(screen.getString(R.string.nav_app1), navTitle(screen, R.id.nav_app1));
            pick(screen, R.id.nav_app1);
            assertTrue(started(screen).getDataString().contains(screen.getString(R.string.market_app1)));
        }
    }

    @Test
    public void missingOrStaleFileIsDownloadedAndItsCompletionFillsTheDrawer() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A launch count of 4 and a download time 8 × 24 × 60 × 60 × 1000 ms in the past, eight
        // days, make opening request a new copy of the file.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(MainActivity.launchNumberKey, 4)
                .putLong(MainActivity.jsonDownloadedKey, System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        // A four-entry file is present, yet the drawer keeps its defaults on open while the
        // requested download is pending.
        similarAppsFile(apps(4));
        MainScreen screen = open();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager numbers requests from 0.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(screen.getString(R.string.similar_apps_json_link), shadowOf(request).getUri().toString());
        assertEquals(screen.getString(R.string.nav_app1), navTitle(screen, R.id.nav_app1));

        similarAppsFile(apps(4));
        // A completion for another id, 7, changes nothing; only id 0, the request this screen
        // made, makes it read the file.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        idle(10);
        assertEquals(screen.getString(R.string.nav_app1), navTitle(screen, R.id.nav_app1));
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle(10);
        assertTrue(navTitle(screen, R.id.nav_app1).startsWith("App "));
        assertEquals(screen.getString(R.string.drawer_menu1), navTitle(screen, R.id.similar_menu));
        long stored = PreferenceManager.getDefaultSharedPreferences(screen).getLong(MainActivity.jsonDownloadedKey, 0);
        // The download time is stored again and lies within the last minute.
        assertTrue(System.currentTimeMillis() - stored < 60_000);
    }

    @Test
    public void drawerRateShowsTheDialogAndLowRatingsMailFeedback() {
        MainScreen screen = open();
        pick(screen, R.id.nav_rate);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.new_rate_title), dialog.getTitleTextView().getText().toString());
        assertEquals(screen.getString(R.string.new_rate_button_never), dialog.getNegativeButtonTextView().getText().toString());
        assertEquals(screen.getString(android.R.string.cancel), dialog.getPositiveButtonTextView().getText().toString());

        // Three stars counts as a low rating, so submitting the feedback form sends the typed text
        // by mail through a chooser.
        dialog.getRatingBarView().setRating(3f);
        EditText feedback = dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        feedback.setText("More animals");
        dialog.getFormSumbitTextView().performClick();
        Intent chooser = started(screen);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + screen.getString(R.string.new_rate_email_address), email.getDataString());
        assertEquals(screen.getString(R.string.new_rate_email_subject) + " - " + screen.getString(R.string.app_name),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("More animals", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void removeAdsFromTheDrawerEndsUnpaidAndAdsStay() {
        MainScreen screen = open();
        // 1500 ms lets the ad setup run, so the banner is visible before the purchase is tried.
        idle(1500);
        pick(screen, R.id.nav_remove_ads);
        idle(10);
        assertEquals(screen.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());

        StoreBilling.setOwned(BillingActivity.REMOVE_ADS_PRODUCT, true);
        pick(screen, R.id.nav_remove_ads);
        idle(10);
        // A purchase that ends owned calls updateAdVisibility, which hides the AdMob view and both
        // fallback containers.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fb_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.applovin_container).getVisibility());
    }
}
