/*
 * Exercises FlashcardActivity under Robolectric: moving through cards with buttons, swipes and the
 * card list, playback through a really bound SoundPlayerService, text and shuffle settings that
 * persist, the volume panel, and the interstitials shown on moves and on back. Before each test,
 * Host.soundService binds the service and lets the shadow media player accept every raw track and
 * record the last one, so tests compare Host.lastTrack with Host.track. Each screen opens with an
 * Intent that carries the zero-based pack index under packSoundNumberKey. Timed behaviour is
 * driven by idling the main looper.
 */
package com.renvovo.main;

import static com.renvovo.main.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashcardActivityTest {
    /**
     * This is the same instance the activity binds to, because Host registers its binder, so
     * isPlaying here reflects the screen's playback.
     */
    private SoundPlayerService service;

    @Before
    public void bindSoundService() {
        service = Host.soundService();
    }

    /**
     * setup drives the activity through create, start, resume and visible, so views are laid out
     * and its delayed work is already queued.
     */
    private static <T extends FlashcardActivity> ActivityController<T> cards(Class<T> type, int pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(MainScreen.packSoundNumberKey, pack);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static FlashcardActivity open(int pack) {
        return cards(FlashcardActivity.class, pack).get();
    }

    private static String title(FlashcardActivity cards) {
        return ((TextView) cards.findViewById(R.id.song_title_view)).getText().toString();
    }

    private static int picture(FlashcardActivity cards) {
        // Maps the drawable back to the resource it was inflated from, so cards are compared by
        // picture resource rather than by pixels.
        return shadowOf(((ImageView) cards.findViewById(R.id.task_image)).getDrawable()).getCreatedFromResId();
    }

    private static int icon(FlashcardActivity cards, int buttonId) {
        return shadowOf(cards.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    private static void click(FlashcardActivity cards, int buttonId) {
        cards.findViewById(buttonId).performClick();
    }

    /**
     * Builds a gesture from its events: down, then an optional hold while the looper runs, then
     * one midway move only when the finger travels, then up 40 ms later. Equal fromX and toX makes
     * a tap, and a hold of 1000 ms makes a long press.
     */
    private static void touch(View view, float fromX, float toX, float y, long holdMillis) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        if (holdMillis > 0) {
            idle(holdMillis);
        }
        long now = SystemClock.uptimeMillis();
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, now + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void buttonsMoveThroughTheCardsAndWrapAtBothEnds() {
        // Pack index 1 uses the pack2 resources, because the index counts from 0 while the
        // drawables and tracks count from 1.
        FlashcardActivity cards = open(1);
        assertEquals("Red", title(cards));
        assertEquals(R.drawable.pack2d1, picture(cards));
        click(cards, R.id.button_forward);
        assertEquals("Green", title(cards));
        assertEquals(R.drawable.pack2d2, picture(cards));
        click(cards, R.id.button_backward);
        // Two steps back from Green pass Red and wrap to the last card, Blue; one step forward
        // from Blue wraps to Red.
        click(cards, R.id.button_backward);
        assertEquals("Blue", title(cards));
        assertEquals(R.drawable.pack2d3, picture(cards));
        click(cards, R.id.button_forward);
        assertEquals("Red", title(cards));
    }

    @Test
    public void swipesOnThePictureAndTheLayoutMoveAndTapPlays() {
        FlashcardActivity cards = open(0);
        View picture = cards.findViewById(R.id.task_image);
        // The cards run Circle, Square, Triangle: a leftward swipe goes forward from Circle to
        // Square, and a rightward swipe comes back.
        touch(picture, 300, 20, 100, 0);
        assertEquals("Square", title(cards));
        touch(picture, 20, 300, 100, 0);
        assertEquals("Circle", title(cards));

        View layout = cards.findViewById(R.id.main_layout);
        View titleView = cards.findViewById(R.id.song_title_view);
        float besideTitle = titleView.getTop() + titleView.getHeight() / 2f;
        // A rightward layout swipe from Circle wraps back to Triangle; the leftward one that
        // starts near the right edge then returns to Circle.
        touch(layout, 2, 280, besideTitle, 0);
        assertEquals("Triangle", title(cards));
        touch(layout, layout.getWidth() - 2, 40, besideTitle, 0);
        assertEquals("Circle", title(cards));

        // Playback of the current card starts by itself some time after opening, and 1000 ms is
        // past that point; each tap on the picture then toggles it.
        idle(1000);
        assertTrue(service.isPlaying());
        touch(picture, 100, 100, 100, 0);
        assertFalse(service.isPlaying());
        touch(picture, 100, 100, 100, 0);
        assertTrue(service.isPlaying());
        // The track is still pack1s1 because the swipes ended on the first card and the taps only
        // toggled playback.
        assertEquals(Host.track(R.raw.pack1s1), Host.lastTrack);
    }

    @Test
    public void cardListFromButtonOrLongPressShowsAndPlaysThePick() {
        FlashcardActivity cards = open(0);
        // Holding for 1000 ms before release makes a long press, which opens the same card list as
        // button_open.
        touch(cards.findViewById(R.id.task_image), 100, 100, 100, 1000);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        list.dismiss();

        click(cards, R.id.button_open);
        list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, list.getListView().getAdapter().getCount());
        // Item 2 is the third card, so the title, picture and track all change to Triangle's and
        // playback starts.
        shadowOf(list).clickOnItem(2);
        assertEquals("Triangle", title(cards));
        assertEquals(R.drawable.pack1d3, picture(cards));
        assertTrue(service.isPlaying());
        assertEquals(Host.track(R.raw.pack1s3), Host.lastTrack);
    }

    @Test
    public void playStartsAfterOpeningTogglesAndFollowsTheCards() {
        FlashcardActivity cards = open(1);
        idle(600);
        assertTrue(service.isPlaying());
        assertEquals(Host.track(R.raw.pack2s1), Host.lastTrack);
        click(cards, R.id.button_play);
        assertFalse(service.isPlaying());
        click(cards, R.id.button_play);
        assertTrue(service.isPlaying());
        click(cards, R.id.button_forward);
        assertEquals(Host.track(R.raw.pack2s2), Host.lastTrack);

        // a position past the pack's end wraps to its first track
        service.play(3, 1, true);
        assertEquals(Host.track(R.raw.pack2s1), Host.lastTrack);
    }

    @Test
    public void trackEndBroadcastsTheNextPositionWrappedAndResetsThePlayButton() {
        FlashcardActivity cards = open(0);
        // Back from the first card wraps to the last, pack1s3, so when its track ends the next
        // position must wrap to 0.
        click(cards, R.id.button_backward);
        idle(600);
        assertEquals(Host.track(R.raw.pack1s3), Host.lastTrack);
        // The icon is cleared first, so the check below proves the track end set play64_ again
        // rather than leaving the old icon.
        cards.findViewById(R.id.button_play).setBackground(null);

        // TRACK_MS plus a margin lets the shadow player reach the end of its 500 ms track.
        idle(Host.TRACK_MS + 50);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent ended = broadcasts.get(broadcasts.size() - 1);
        // The last broadcast holds the next position, 2 + 1 wrapped to 0; the default -1 reveals a
        // missing extra.
        assertEquals(0, ended.getIntExtra(SoundPlayerService.WALLPAPER_POSITION_EXTRA, -1));
        assertEquals(R.drawable.play64_, icon(cards, R.id.button_play));
    }

    @Test
    public void textAndShuffleToggleAndAreRestoredOnTheNextOpenAndLeavingStopsPlayback() {
        ActivityController<FlashcardActivity> controller = cards(FlashcardActivity.class, 0);
        FlashcardActivity cards = controller.get();
        idle(600);
        // Turning text off hides the title, shows a toast and swaps the icon; the choice is saved
        // and read back on the next open.
        click(cards, R.id.pick_text);
        assertEquals(View.GONE, cards.findViewById(R.id.song_title_view).getVisibility());
        assertEquals(cards.getString(R.string.text_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.text_off, icon(cards, R.id.pick_text));

        click(cards, R.id.button_shuffle);
        assertEquals(cards.getString(R.string.set_shuffle), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shuffle64_, icon(cards, R.id.button_shuffle));
        assertTrue(service.isPlaying());
        // One move from position 0 leaves position 1, which is what soundPositionKey holds once
        // the screen is torn down.
        click(cards, R.id.button_forward);
        // Tearing the screen down stops playback, even though the test's service instance stays
        // alive.
        controller.pause().stop().destroy();
        assertFalse(service.isPlaying());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cards);
        assertEquals(1, prefs.getInt(FlashcardActivity.soundPositionKey, -1));
        FlashcardActivity reopened = open(0);
        assertEquals(View.GONE, reopened.findViewById(R.id.song_title_view).getVisibility());
        assertEquals(R.drawable.text_off, icon(reopened, R.id.pick_text));
        assertEquals(R.drawable.shuffle64_, icon(reopened, R.id.button_shuffle));

        // Toggling both settings again shows the title and switches the shuffle button to repeat,
        // so shuffle and repeat are the two states of one button.
        click(reopened, R.id.pick_text);
        click(reopened, R.id.button_shuffle);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.song_title_view).getVisibility());
        assertEquals(cards.getString(R.string.set_repeat), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.repeat64_, icon(reopened, R.id.button_shuffle));
    }

    @Test
    public void aLostServiceConnectionIsStillReleasedWhenTheScreenCloses() {
        ActivityController<FlashcardActivity> controller = cards(FlashcardActivity.class, 0);
        // The newest bound connection is the one this screen just made.
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        ServiceConnection connection = bound.get(bound.size() - 1);
        // A disconnect from the system must not stop the screen from unbinding: after destroy the
        // connection is no longer registered.
        connection.onServiceDisconnected(new ComponentName(controller.get(), SoundPlayerService.class));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection));
    }

    /** Records the volume calls that Robolectric's audio manager takes. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Holds the stream, direction and flags of the latest call; it is static, so it is shared
         * across instances and tests.
         */
        static int[] lastAdjust;

        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            lastAdjust = new int[] {streamType, direction, flags};
            // Calling super keeps the shadow's own volume state, which the level check in the test
            // relies on.
            super.adjustStreamVolume(streamType, direction, flags);
        }
    }

    @Test
    @Config(shadows = RecordingAudioManager.class)
    public void volumeButtonShowsTheMusicVolumePanel() {
        FlashcardActivity cards = open(0);
        AudioManager audio = (AudioManager) cards.getSystemService(android.content.Context.AUDIO_SERVICE);
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        click(cards, R.id.pick_sound);
        assertEquals(AudioManager.STREAM_MUSIC, RecordingAudioManager.lastAdjust[0]);
        assertEquals(AudioManager.FLAG_SHOW_UI, RecordingAudioManager.lastAdjust[2]);
        // The level does not change, so the button only brings up the music volume panel.
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void onePackBuildShowsAnInterstitialOnTheTwentiethMoveAndBackClosesTheApp() {
        FlashcardActivity cards = cards(Host.OnePackCards.class, 0).get();
        Host.ReadyInterstitial interstitial = Host.readyInterstitial(cards);
        // Nineteen moves show nothing; the twentieth shows the interstitial once, and the
        // twenty-first does not show a second.
        for (int move = 1; move <= 19; move++) {
            click(cards, R.id.button_forward);
        }
        assertEquals(0, interstitial.shown);
        click(cards, R.id.button_forward);
        click(cards, R.id.button_forward);
        assertEquals(1, interstitial.shown);

        // In a one-pack build, back closes the app instead of returning to a grid, and
        // launchNumberKey reads 2 afterwards.
        cards.onBackPressed();
        assertTrue(cards.isFinishing());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(cards).getInt(MainActivity.launchNumberKey, 0));
    }

    @Test
    public void withSeveralPacksBackShowsAnInterstitialAndReturnsToTheGrid() {
        FlashcardActivity cards = open(0);
        Host.ReadyInterstitial interstitial = Host.readyInterstitial(cards);
        // With several packs, twenty moves show nothing; the interstitial comes on back instead,
        // and launchNumberKey stays at 0.
        for (int move = 1; move <= 20; move++) {
            click(cards, R.id.button_forward);
        }
        assertEquals(0, interstitial.shown);
        cards.onBackPressed();
        assertEquals(1, interstitial.shown);
        assertTrue(cards.isFinishing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(cards).getInt(MainActivity.launchNumberKey, 0));
    }
}
