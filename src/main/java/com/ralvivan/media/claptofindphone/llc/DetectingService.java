/*
 * Runs as a started foreground service that reads 16-bit mono microphone samples on its own thread
 * and posts the answer to the main thread when one sample is loud enough. The answer reads the
 * sound, vibrate and flashlight settings from the package-named preferences. The listening flag is
 * shared: the main thread sets and clears it, and the recording loop runs while it holds. stopAll
 * undoes every effect of the answer and leaves the foreground state, both on a stop command and on
 * destroy.
 */
package com.ralvivan.media.claptofindphone.llc;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Listens to the microphone while running and answers a clap as the settings saved by Starter
 * ask: the ringtone, vibration and the torch. The "action" extra "start" begins, "stop" ends.
 */
public class DetectingService extends Service {
    private static final int SAMPLE_RATE = 8000;
    // A clap is a peak at least this loud times the saved "claps" (1 very, 3 not sensitive).
    private static final int CLAP_LOUDNESS_STEP = 8000;

    private SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The main thread writes this and the recording thread reads it, so volatile lets a stop reach
     * the loop and end it.
     */
    private volatile boolean listening;
    /**
     * Stays true from the first answer until stopAll, so a clap heard while already ringing
     * returns at once.
     */
    private boolean answering;
    private MediaPlayer player;
    /**
     * Set only when this service turned the torch on, so stopAll switches the torch off only in
     * that case.
     */
    private boolean torchOn;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            // A clap posted just before stopAll can still run here, and the listening check keeps
            // it from answering after the stop.
            if (!listening || answering) {
                return;
            }
            answering = true;
            if (prefs.getBoolean(StatisPreferences.SOUND, StatisPreferences.SOUND_DEF)) {
                ring();
            }
            // The pattern is a 0 ms wait, 800 ms on and 400 ms off, and repeat index 0 loops it
            // until stopAll cancels the vibrator.
            if (prefs.getBoolean(StatisPreferences.VIBRATE, StatisPreferences.VIBRATE_DEF)) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 800, 400}, 0);
            }
            // setTorchMode needs API 23 and a flash unit, so without both the flashlight setting
            // has no effect.
            if (prefs.getBoolean(StatisPreferences.FLASHLIGHT, StatisPreferences.FLASHLIGHT_DEF)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                torchOn = true;
                torch(true);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an action extra of "start" starts listening; a null intent, a missing extra or any
        // other value takes the stop path.
        if (intent != null && "start".equals(intent.getStringExtra("action"))) {
            // A repeated start while listening is ignored, so it opens no second recorder.
            if (!listening) {
                startForeground(5, new Notification.Builder(this)
                        .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Clap to find your phone")
                        .build());
                listening = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listen();
                    }
                }).start();
            }
        } else {
            stopAll();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopAll();
        super.onDestroy();
    }

    private void listen() {
        // The saved claps value scales the threshold. For example, 1 gives 8000 and 3 gives 24000,
        // so a sample of 12000 answers at 1 but not at 3.
        int threshold = CLAP_LOUDNESS_STEP * prefs.getInt("claps", 1);
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // The minimum buffer size is in bytes, and each sample takes two bytes, so the short
        // buffer holds half that many entries.
        short[] buffer = new short[size / 2];
        recorder.startRecording();
        while (listening) {
            int read = recorder.read(buffer, 0, buffer.length);
            for (int i = 0; i < read; i++) {
                if (Math.abs(buffer[i]) >= threshold) {
                    // One post per buffer is enough, and once the answer has run, later posts
                    // return early.
                    mainHandler.post(answer);
                    break;
                }
            }
        }
        // Runs on this thread only after listening turns false, so the recorder is released here,
        // never in stopAll.
        recorder.stop();
        recorder.release();
    }

    /** Plays the ringtone at the position Starter's spinner saved, at the saved music volume. */
    private void ring() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                prefs.getInt(StatisPreferences.VOLUME, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        manager.getCursor(); // getRingtoneUri reads the cursor that this opens
        MediaPlayer ringing = new MediaPlayer();
        try {
            ringing.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ringing.setDataSource(this, manager.getRingtoneUri(prefs.getInt(StatisPreferences.RINGTONE, StatisPreferences.RINGTONE_DEF)));
            ringing.setLooping(true);
            ringing.prepare();
            ringing.start();
            // Stored only after start succeeds, so stopAll never stops a player that failed to
            // prepare.
            player = ringing;
        } catch (Exception e) {
            // On any failure the half-built player is released, and player keeps its earlier
            // value.
            ringing.release();
            e.printStackTrace();
        }
    }

    private void torch(boolean on) {
        try {
            CameraManager camera = (CameraManager) getSystemService(CAMERA_SERVICE);
            // Uses the first camera id. An empty list throws inside the try and is only logged.
            camera.setTorchMode(camera.getCameraIdList()[0], on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAll() {
        listening = false;
        // Clearing this lets the next start answer a clap again.
        answering = false;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
        if (torchOn) {
            torchOn = false;
            torch(false);
        }
        stopForeground(true);
    }
}
