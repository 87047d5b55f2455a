/*
 * A bound service that plays one raw sound track at a time. When a track finishes, it broadcasts
 * the next position rather than starting the next track itself. Clients bind through LocalBinder
 * to get the instance and call play, isPlaying and stopPlayback. play resolves the pack's string
 * array to clamp the position, and startTrack resolves the track by name and replaces any previous
 * MediaPlayer.
 */
package com.renvovo.main;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class SoundPlayerService extends Service {
    public static String WALLPAPER_POSITION_EXTRA = "WALLPAPER_POSITION";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    /**
     * Set by play and read by broadcastWallpaperPosition, so a completion wraps against the array
     * of the last played pack.
     */
    private int soundsArrayId = 0;

    // CLASS FOR CLIENT BINDER
    public class LocalBinder extends Binder {
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    private void broadcastWallpaperPosition(int position) {
        String[] items = getResources().getStringArray(soundsArrayId);
        // Positions at or past the array length wrap to 0: with three items, finishing position 2
        // broadcasts 0.
        position = (position >= items.length) ? 0 : position;

        Intent i = new Intent("com.remind4u2.office.workout.exercises.WALLPAPER_UPDATE_EVENT");
        i.putExtra(WALLPAPER_POSITION_EXTRA, position);
        sendOrderedBroadcast(i, null);
    }

    private void startTrack(int position, final int pack, boolean loop) {
        // Indices are 0-based and names 1-based: pack 0, position 2 gives pack1s3.
        String trackName = "pack" + (pack + 1) + "s" + (position + 1);
        int trackId = getResources().getIdentifier(trackName, "raw", getPackageName());

        // The previous player is released first, so only one MediaPlayer is ever held.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = MediaPlayer.create(getApplicationContext(), trackId);
        // MediaPlayer.create returns null when the resource cannot be played; then nothing plays
        // and play skips start.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // autoplay next track
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    broadcastWallpaperPosition(position + 1);
                }
            });
        }
    }

    public void play(int position, int pack, boolean loop) {
        soundsArrayId = getResources().getIdentifier("sounds_array" + (pack + 1), "array", getPackageName());
        String[] items = getResources().getStringArray(soundsArrayId);
        position = (position >= items.length) ? 0 : position;

        startTrack(position, pack, loop);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return (mediaPlayer == null) ? false : mediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // SERVICE BINDING METHODS
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate a started service after it is killed.
        return START_STICKY;
    }
}
