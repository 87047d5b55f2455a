/*
 * Shows one pack of flashcards, each a title from the pack's sounds array plus an image named
 * after the pack and card numbers, and controls sound playback through a bound SoundPlayerService.
 * onCreate reads the pack number from the launching intent and restores the repeat and text
 * settings. It then wires the buttons and touch listeners, binds the service and clicks play
 * automatically shortly afterwards. Buttons, swipes, taps and the picker dialog all change
 * cardIndex, and every service call first checks serviceBound, which the ServiceConnection sets
 * and clears. onDestroy saves the settings and current index, stops playback and releases the
 * binding and the receiver. The nested SwipeListener turns fling, tap and long-press gestures into
 * hook methods that the gesture subclasses override.
 */
package com.renvovo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Calendar;
import java.util.Random;

public class FlashcardActivity extends MainActivity {
    /**
     * Preference keys for the values saved in onDestroy; the repeat and text keys are also read
     * back in onCreate.
     */
    public static String repeatKey = "IS_REPEAT";
    public static String textOnKey = "TEXT_ON";
    public static String soundPositionKey = "SOUND_POSITION";
    /**
     * Set by serviceConnection when the binder arrives and cleared on disconnect or destroy; every
     * soundService call checks it first, so a tap before binding completes does nothing.
     */
    private boolean serviceBound = false;
    private SoundPlayerService soundService;
    /**
     * Mode passed to every play call: true matches the repeat icon, false the shuffle icon.
     */
    private boolean REPEAT_ON = true;
    private boolean AUTOPLAY_ON = true;
    /**
     * Overwritten in onCreate from preferences, where the default is true, so the text is visible
     * on first launch.
     */
    private boolean TEXTON = false;
    /**
     * Zero-based position in the pack's sounds array; image names use the one-based number, so
     * index 0 of pack 0 shows drawable pack1d1.
     */
    private int cardIndex = 0;
    /**
     * Zero-based pack from the intent extra; resource names add one, so pack 0 reads
     * sounds_array1.
     */
    private int packNumber = 0;
    private int soundsArrayID = 0;
    /**
     * Counts only forward moves and is never reset, so the interstitial is requested once per
     * activity instance, when the count hits exactly 20.
     */
    private int adCounter = 0;
    private String currentTitle = "";
    ImageButton playButton;
    ImageButton openButton;
    private TextView titleView;
    private ConstraintLayout mainLayout;
    private ImageView taskImage;
    private ImageButton forwardButton, backwardButton, shuffleButton, pickSoundButton, pickTextButton;
    private Animation rotateAnimation;
    private IntentFilter wallpaperFilter, becomingNoisyFilter;
    private Calendar rightNow = Calendar.getInstance();

    // resets the play button when the wallpaper update event arrives
    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the wallpaper update action that carries extras resets the icon; abortBroadcast
            // runs for any received intent and stops lower-priority receivers of an ordered
            // broadcast (this filter uses priority 5).
            if (intent.getAction().equals("com.remind4u2.office.workout.exercises.WALLPAPER_UPDATE_EVENT")
                    && intent.getExtras() != null) {
                playButton.setBackgroundResource(R.drawable.play64_);
            }
            abortBroadcast();
        }
    };

    @Override
    public void setCustomContentView() {
        Log.d("ZDNPLX ", "FlashcardActivity setCustomContentView");
        setContentView(R.layout.activity_flashcard);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // With a single pack, MainScreen forwards here immediately and skips its own rate dialog,
        // so the dialog is requested here instead; with several packs this screen hides its
        // toolbar.
        if (getResources().getStringArray(R.array.packs_array).length == 1) {
            showRateDialog(3);
        } else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }

        Intent mainScreenIntentData = getIntent();
        Bundle extras = mainScreenIntentData.getExtras();
        if (extras != null) {
            packNumber = extras.getInt(MainScreen.packSoundNumberKey, 0);
        }
        // Looks up the title array by name, e.g. pack 2 resolves to sounds_array3; that array must
        // exist because its titles are read right below.
        soundsArrayID = getResources().getIdentifier("sounds_array" + (packNumber + 1), "array", getPackageName());

        loadSimilarApps();
        cardIndex = 0;

        // Both settings fall back to true when never saved; the card index is not restored, so
        // every visit starts at card 0.
        REPEAT_ON = prefs.getBoolean(repeatKey, true);
        TEXTON = prefs.getBoolean(textOnKey, true);

        titleView = this.findViewById(R.id.song_title_view);
        titleView.setText(getResources().getStringArray(soundsArrayID)[cardIndex]);
        playButton = this.findViewById(R.id.button_play);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle playback
                if (serviceBound) {

                    // The icon is reset here only when stopping; when stopped, the current card is
                    // played in the current mode.
                    if (soundService.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.play64_); // set play button back position
                        soundService.stopPlayback();
                    } else {
                        soundService.play(cardIndex, packNumber, REPEAT_ON);
                    }
                }
            }
        };
        playButton.setOnClickListener(onClickListener);

        pickSoundButton = this.findViewById(R.id.pick_sound);
        pickSoundButton.setOnClickListener(view -> {
            // show the volume control
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME with FLAG_SHOW_UI only brings up the system volume panel for the music
            // stream without changing the level.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        });

        pickTextButton = this.findViewById(R.id.pick_text);
        pickTextButton.setOnClickListener(new View.OnClickListener() {  // text on/off
            public void onClick(View v) {

                // The new state takes effect immediately and is persisted only in onDestroy.
                if (TEXTON) {
                    TEXTON = false;
                    pickTextButton.setBackgroundResource(R.drawable.text_off);
                    titleView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_off), Toast.LENGTH_SHORT).show();
                } else {
                    TEXTON = true;
                    pickTextButton.setBackgroundResource(R.drawable.text_on);
                    titleView.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_on), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Applies the restored setting to the icon and the title visibility.
        if (TEXTON) {
            pickTextButton.setBackgroundResource(R.drawable.text_on);
            titleView.setVisibility(View.VISIBLE);
        } else {
            pickTextButton.setBackgroundResource(R.drawable.text_off);
            titleView.setVisibility(View.GONE);
        }

        forwardButton = this.findViewById(R.id.button_forward);
        forwardButton.setOnClickListener(view -> showNextCard());
        backwardButton = this.findViewById(R.id.button_backward);
        backwardButton.setOnClickListener(view -> showPreviousCard());

        shuffleButton = this.findViewById(R.id.button_shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            // shuffle/repeat
            public void onClick(View v) {

                // Flips the mode and the matching icon; the mode reaches the service on the next
                // play call.
                if (REPEAT_ON) {
                    REPEAT_ON = false;
                    shuffleButton.setBackgroundResource(R.drawable.shuffle64_);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_shuffle), Toast.LENGTH_LONG).show();
                } else {
                    REPEAT_ON = true;
                    shuffleButton.setBackgroundResource(R.drawable.repeat64_);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_repeat), Toast.LENGTH_LONG).show();
                }

                // While a sound is playing, play is called again for the same card so the service
                // receives the new mode right away.
                if (serviceBound) {
                    if (soundService.isPlaying()) {
                        soundService.play(cardIndex, packNumber, REPEAT_ON);// set repeat mode
                    }
                }
            }
        });

        if (REPEAT_ON) {
            shuffleButton.setBackgroundResource(R.drawable.repeat64_);
        } else {
            shuffleButton.setBackgroundResource(R.drawable.shuffle64_);
        }

        openButton = this.findViewById(R.id.button_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open track selection dialog

                final String[] songs = getResources().getStringArray(soundsArrayID);

                // The list preselects the current card; a pick dismisses the dialog, updates the
                // title and image the same way navigation does, and plays the picked index without
                // consulting AUTOPLAY_ON.
                AlertDialog.Builder soundPickDialog = new AlertDialog.Builder(FlashcardActivity.this);
                soundPickDialog.setSingleChoiceItems(songs, cardIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pick) {

                        // set current title in card
                        dialog.dismiss();
                        cardIndex = pick;
                        //set currentTitle
                        currentTitle = getResources().getStringArray(soundsArrayID)[cardIndex];
                        titleView.setText(currentTitle);

                        // set currentPicture
                        int imageId = getResources().getIdentifier("pack" + (packNumber + 1) + "d" + (cardIndex + 1), "drawable", getPackageName());
                        taskImage.setImageResource(imageId);

                        //play selected song
                        if (serviceBound) {
                            soundService.play(pick, packNumber, REPEAT_ON);
                        }
                    }
                });

                AlertDialog alert = soundPickDialog.create();
                alert.show();
            }
        });

        mainLayout = this.findViewById(R.id.main_layout);
        // The layout reacts only to horizontal swipes; the card image's listener below also maps
        // taps and long presses.
        mainLayout.setOnTouchListener(new SwipeNavigator(this));

        rotateAnimation = new RotateAnimation(0f, 350f, 350f, 350f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setDuration(1000);

        taskImage = this.findViewById(R.id.task_image);

        // Image for the starting card; getIdentifier returns 0 when no drawable has that name.
        int imageId = getResources().getIdentifier("pack" + (packNumber + 1) + "d" + (cardIndex + 1), "drawable", getPackageName());
        taskImage.setImageResource(imageId);
        // Tap toggles playback and long press opens the picker, both by clicking the corresponding
        // buttons.
        taskImage.setOnTouchListener(new ImageTouchListener(this));

//        registering receivers
        wallpaperFilter = new IntentFilter("com.remind4u2.office.workout.exercises.WALLPAPER_UPDATE_EVENT");
        wallpaperFilter.setPriority(5);
        // Unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // filter for headphones pull-out and phone state
        becomingNoisyFilter = new IntentFilter();
        becomingNoisyFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        becomingNoisyFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        //initialization of SoundPlayerService
        Intent playIntent = new Intent(this, SoundPlayerService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // serviceConnection, and the play click posted 600 ms afterwards does nothing if the
        // binder has not arrived by then.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        //play track
        new Handler().postDelayed(() -> playButton.performClick(), 600);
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
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * The more-apps and rate items open store links from string resources, with the package name
     * appended for rating; unknown items go to the superclass.
     */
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

    @Override
    public void onDestroy() {
        // After super, position, repeat and text settings are saved with apply, which writes to
        // disk in the background.
        super.onDestroy();
        //save position,repeat,text settings
        prefs.edit()
                .putInt(soundPositionKey, cardIndex)
                .putBoolean(repeatKey, REPEAT_ON)
                .putBoolean(textOnKey, TEXTON)
                .apply();

        // Drops the image reference so the drawable is not held past destruction.
        taskImage.setImageDrawable(null);
        //service
        if (serviceBound) {
            // Stops playback only while connected, and clears the flag so no later path calls the
            // service.
            soundService.stopPlayback();
            serviceBound = false;
        }
        // The binding made in onCreate is released even if it never connected or was lost.
        unbindService(serviceConnection);
        // Detaching the background callback and removing the child views drops references from
        // drawables back to this activity's views; the receiver registered in onCreate is
        // unregistered after that.
        if (mainLayout.getBackground() != null) {
            mainLayout.getBackground().setCallback(null);
        }
        mainLayout.removeAllViews();
        // receivers
        unregisterReceiver(wallpaperReceiver);

    }

    //connect to the service
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // The cast requires the service's LocalBinder, i.e. a service in the same process.
        public void onServiceConnected(ComponentName name, IBinder service) {
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
            soundService = binder.getService();
            serviceBound = true;
        }

        // Called when the service's process goes away; the binding stays, and onServiceConnected
        // runs again if the service restarts.
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Wraps at the end: with 10 titles, index 9 becomes 10 and then resets to 0; title, image and
     * optional playback then follow the new index.
     */
    final void showNextCard() {
        //show next card
        cardIndex++;
        if (cardIndex >= getResources().getStringArray(soundsArrayID).length) {
            cardIndex = 0;
        }

        currentTitle = getResources().getStringArray(soundsArrayID)[cardIndex];
        titleView.setText(currentTitle);

        //set currentPicture by naming convention
        int imageId = getResources().getIdentifier("pack" + (packNumber + 1) + "d" + (cardIndex + 1), "drawable", getPackageName());
        taskImage.setImageResource(imageId);

        // AUTOPLAY_ON is not changed anywhere in this class, so this depends only on the binding.
        if (AUTOPLAY_ON) {
            if (serviceBound) {
                soundService.play(cardIndex, packNumber, REPEAT_ON);
            }
        }

        adCounter++;
        // Only single-pack builds request the interstitial, on the 20th forward move.
        if (adCounter == 20) {
            // for single pack only
            if (getResources().getStringArray(R.array.packs_array).length == 1) {
                Log.d("ZDNPLX_ADS", "interstitialCounter = " + adCounter);
                showInterstitial();
            }
        }
    }

    /**
     * Wraps at the start: index 0 becomes -1 and then the last index, e.g. 9 for 10 titles.
     */
    final void showPreviousCard() {
        //show previous card
        cardIndex--;
        if (cardIndex < 0) {
            cardIndex = getResources().getStringArray(soundsArrayID).length - 1;
        }

        currentTitle = getResources().getStringArray(soundsArrayID)[cardIndex];
        titleView.setText(currentTitle);

        //set currentPicture
        int imageId = getResources().getIdentifier("pack" + (packNumber + 1) + "d" + (cardIndex + 1), "drawable", getPackageName());
        taskImage.setImageResource(imageId);

        if (AUTOPLAY_ON) {
            if (serviceBound) {
                soundService.play(cardIndex, packNumber, REPEAT_ON);
            }
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);

        // An open navigation drawer is closed first and the back press ends there.
        if ((mDrawerLayout.isDrawerOpen(GravityCompat.START))) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // In single-pack mode MainScreen sits under this screen, so finishAffinity closes both
            // instead of returning to a one-tile grid.
            if (getResources().getStringArray(R.array.packs_array).length == 1) {
                int RANDOM = new Random().nextInt(1000) + 1;
                Log.d("ZDNPLX_ADS", "RANDOM onBackPressed = " + RANDOM);
                if (!isPremiumUser()) {
                    // RANDOM lies in 1..1000 and 250 of those values are divisible by 4, so for
                    // non-premium users about one back press in four calls b when the interstitial
                    // object exists.
                    if (appBrainInterstitial != null && RANDOM % 4 == 0) {
                        appBrainInterstitial.b(this);
                    }
                }

                // The launch is counted and saved before the task closes.
                ++launchCount;
                prefs.edit().putInt(MainActivity.launchNumberKey, launchCount).apply();

                finishAffinity();
            } else {
                // With several packs, showInterstitial is requested and then back returns to the
                // pack grid.
                showInterstitial();
                super.onBackPressed();
            }
        }
    }

    /**
     * A non-static inner class, so subclasses must be built with an enclosing FlashcardActivity,
     * as in activity.super(); all hook methods are empty until overridden.
     */
    public class SwipeListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureHandler());

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Because onDown returns true, the detector reports the down event as consumed and
            // keeps receiving the rest of the gesture.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
            /**
             * Minimum travel in pixels and fling speed in pixels per second on the dominant axis.
             */
            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                return true; // must be true to allow gesture to be recognized
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float distanceY = e2.getY() - e1.getY();
                    float distanceX = e2.getX() - e1.getX();
                    // The larger displacement picks the axis: dx=-150, dy=30, vx=-800 is
                    // horizontal, passes both thresholds, and dx<0 gives swipeLeft.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        if (Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (distanceX > 0) {
                                swipeRight();
                            } else {
                                swipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (distanceY > 0) {
                                swipeDown();
                            } else {
                                swipeUp();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Any exception is printed and the fling is treated as unhandled.
                    exception.printStackTrace();
                }
                // The fling is always reported as not consumed, even when a swipe hook ran.
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Delegates to the overridable hook on the enclosing listener.
                SwipeListener.this.onTapAction();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                SwipeListener.this.onLongPressAction();
            }
        }

        /**
         * Default hooks do nothing, so subclasses override only the gestures they need.
         */
        public void onTapAction() {

        }

        public void onLongPressAction() {

        }

        public void swipeLeft() {

        }

        public void swipeRight() {

        }

        public void swipeDown() {

        }

        public void swipeUp() {

        }
    }
}
