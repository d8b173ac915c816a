/*
 * Robolectric tests of the Starter settings screen together with DetectingService. A fake media
 * provider gives RingtoneManager two ringtones, a camera with flash gives the torch a target, and
 * a shadow media player records what was played. The tests tap Starter's on/off toggle, run the
 * service command it sends, feed the microphone one loud sample through a shadow AudioRecord
 * source, then idle the main looper until the posted answer runs. They check that settings are
 * restored and saved, that each saved box answers, and that the claps threshold decides whether a
 * clap is heard.
 */
package com.ralvivan.media.claptofindphone.llc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    /** The device's ringtones: two internal ones, ids 1 and 2, each column as RingtoneManager asks. */
    public static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs containing "internal" get rows; any other query returns an empty cursor
            // with the requested columns.
            for (int id = 1; uri.toString().contains("internal") && id <= 2; id++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // "_id" gets the row id, and a quoted projection entry is an SQL literal
                    // column whose text is returned without quotes. Every other column gets "Tone
                    // 1" or "Tone 2".
                    row[c] = projection[c].equals("_id") ? (Object) id
                            : projection[c].startsWith("\"") ? projection[c].replace("\"", "") : "Tone " + id;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Context app;
    private SharedPreferences prefs;
    /**
     * Every data source a MediaPlayer received, in order, so tests can check which ringtone played
     * or that none did.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same package-named store the service reads, opened with mode 0, which is
        // MODE_PRIVATE.
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Registered under the media authority, where RingtoneManager sends its queries.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the flash feature and camera "0" present, the answer's torch branch can run.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Each test starts with the torch off.
        camera().setTorchMode("0", false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Reports a 1000 ms duration and no preparation delay, so prepare and start succeed at
            // once.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @Test
    public void settingsAreRestoredAndSavedAtOnce() {
        // Saves sound and vibrate off, volume 3, the second ringtone and claps 3, and leaves
        // flashlight unsaved so its default checks the box.
        prefs.edit().putBoolean(StatisPreferences.SOUND, false).putBoolean(StatisPreferences.VIBRATE, false)
                .putInt(StatisPreferences.VOLUME, 3).putInt(StatisPreferences.RINGTONE, 1).putInt("claps", 3).commit();
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
        CheckBox sound = starter.findViewById(R.id.radioButton1);
        Spinner ringtone = starter.findViewById(R.id.esf);
        SeekBar volume = starter.findViewById(R.id.ujy);
        IndicatorSeekBar claps = starter.findViewById(R.id.claps);
        assertFalse(sound.isChecked());
        // With sound off, the ringtone picker is hidden.
        assertEquals(View.GONE, ringtone.getVisibility());
        assertFalse(((CheckBox) starter.findViewById(R.id.radioButton2)).isChecked());
        assertTrue(((CheckBox) starter.findViewById(R.id.radioButton3)).isChecked());
        assertEquals(3, volume.getProgress());
        assertEquals(2, ringtone.getCount());
        assertEquals(1, ringtone.getSelectedItemPosition());
        // The sensitivity bar shows claps minus one, so a saved 3 gives progress 2.
        assertEquals(2, claps.getProgress());
        assertEquals("Not sensitive", ((TextView) starter.findViewById(R.id.clapsinfo)).getText().toString());

        sound.performClick();
        starter.findViewById(R.id.radioButton2).performClick();
        starter.findViewById(R.id.radioButton3).performClick();
        volume.setProgress(5);
        ringtone.setSelection(0);
        claps.setProgress(0);
        // Runs anything the listeners posted before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(StatisPreferences.SOUND, false));
        assertTrue(prefs.getBoolean(StatisPreferences.VIBRATE, false));
        assertFalse(prefs.getBoolean(StatisPreferences.FLASHLIGHT, true));
        assertEquals(5, prefs.getInt(StatisPreferences.VOLUME, 0));
        assertEquals(0, prefs.getInt(StatisPreferences.RINGTONE, 1));
        // Progress 0 saves claps 1, which the label shows as Very sensitive.
        assertEquals(1, prefs.getInt("claps", 0));
        assertEquals("Very sensitive", ((TextView) starter.findViewById(R.id.clapsinfo)).getText().toString());

    }

    @Test
    public void clapAnswersWithRingtoneVibrationAndTorchAndStopEndsIt() throws Exception {
        prefs.edit().putInt(StatisPreferences.RINGTONE, 1).putInt(StatisPreferences.VOLUME, 4).commit();
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
        DetectingService service = toggle(starter, null).get();
        // Starting the service posts its foreground notification under id 5.
        assertNotNull(notifications().getNotification(5));
        assertEquals("On", ((TextView) starter.findViewById(R.id.tvonoff)).getText().toString());

        // With no saved claps the service uses 1, so the threshold is 8000 and 30000 clears it.
        clap((short) 30000);
        awaitAnswer();
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertTrue(shadowOf(camera()).getTorchMode("0"));
        assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // RINGTONE 1 selects the second row, whose id is 2, so the player received that internal
        // media URI.
        assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/2")), played.get(0));
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertTrue(player.isPlaying());

        // The second toggle sends its command to the same running instance, which takes the stop
        // path.
        toggle(starter, service);
        assertEquals("Off", ((TextView) starter.findViewById(R.id.tvonoff)).getText().toString());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(shadowOf(camera()).getTorchMode("0"));
        // END shows that stopAll released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(notifications().getNotification(5));
    }

    @Test
    public void sensitivitySetsHowLoudAClapMustBeAndOnlyTheSavedBoxesAnswer() throws Exception {
        prefs.edit().putInt("claps", 3).commit();
        ServiceController<DetectingService> notSensitive = toggle(Robolectric.buildActivity(Starter.class).setup().get(), null);
        // Claps 3 raises the threshold to 24000, so a sample of 12000 is too quiet.
        AtomicBoolean heard = clap((short) 12000);
        while (!heard.get()) {
            Thread.sleep(10);
        }
        // The loud sample has been read; the pause and the idle give any wrongly posted answer a
        // chance to show.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(vibrator()).isVibrating());
        notSensitive.destroy();

        prefs.edit().putInt("claps", 1).putBoolean("running", false).putBoolean(StatisPreferences.SOUND, false)
                .putBoolean(StatisPreferences.FLASHLIGHT, false).commit();
        toggle(Robolectric.buildActivity(Starter.class).setup().get(), null);
        clap((short) 12000);
        awaitAnswer();
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertTrue(played.isEmpty());
        assertFalse(shadowOf(camera()).getTorchMode("0"));
    }

    /** Taps the on/off toggle and runs the service command it sends, as Android would. */
    private ServiceController<DetectingService> toggle(Starter starter, DetectingService running) {
        starter.findViewById(R.id.open).performClick();
        Intent intent = shadowOf(starter).getNextStartedService();
        if (running != null) {
            // Delivers the command straight to the running instance with startId 2, as a second
            // startService would.
            running.onStartCommand(intent, 0, 2);
            return null;
        }
        // Builds a fresh service from the toggle's intent and runs its first command with startId
        // 1.
        return Robolectric.buildService(DetectingService.class, intent).create().startCommand(0, 1);
    }

    /** Feeds the microphone one loud sample of the given amplitude, then silence. */
    private static AtomicBoolean clap(final short amplitude) {
        final AtomicBoolean heard = new AtomicBoolean();
        // Every AudioRecord created from now on reads from this source.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    // The 5 ms pause per read keeps the recording loop from spinning.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                java.util.Arrays.fill(buffer, offset, offset + size, (short) 0);
                // Only the first read carries the loud sample, and every later read is silence.
                if (!heard.getAndSet(true)) {
                    buffer[offset + size / 2] = amplitude;
                }
                return size;
            }
        });
        // The caller can poll this to know the loud sample has been delivered.
        return heard;
    }

    private void awaitAnswer() throws InterruptedException {
        // Waits up to 100 rounds of 20 ms, idling the main looper so the posted answer runs. It
        // never fails by itself and leaves that to the asserts that follow.
        for (int i = 0; i < 100 && !shadowOf(vibrator()).isVibrating(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private CameraManager camera() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
