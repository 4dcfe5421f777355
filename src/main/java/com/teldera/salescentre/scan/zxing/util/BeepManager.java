package com.teldera.salescentre.scan.zxing.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps (a generated tone, no sound file) and vibrates on a successful scan. The ringer mode
 * decides: normal beeps and vibrates, vibrate only vibrates, silent does neither.
 */
public class BeepManager {

    private static final int BEEP_VOLUME = 80;
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Context mContext;
    private ToneGenerator mToneGenerator;
    private boolean mVibrate;

    public BeepManager(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    /**
     * Reads the ringer mode and makes the tone generator when a beep is allowed.
     */
    public synchronized void prepare() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
        mVibrate = ringerMode != AudioManager.RINGER_MODE_SILENT;
        if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            close();
        } else if (mToneGenerator == null) {
            try {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
            } catch (RuntimeException e) {
                // No audio available: scan without a beep.
                mToneGenerator = null;
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (mToneGenerator != null) {
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            }
        }
    }

    public synchronized void close() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }
}
