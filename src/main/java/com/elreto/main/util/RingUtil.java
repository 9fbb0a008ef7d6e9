/*
 * Plays a ring tone in a loop on the ring stream, from the URI given to init. One MediaPlayer is
 * kept, and playRing and stopRing lock the class, so playRing releases any previous player before
 * it makes a new one.
 */
package com.elreto.main.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.elreto.main.log.SmartLog;

import java.io.IOException;

/**
 * 循环播放铃声
 */
public class RingUtil {
    private static final String TAG = "RingUtil";
    private static Context mContext;
    private static Uri mUri;
    private static MediaPlayer mPlayer;

    /**
     * Must run before playRing. Keeping the application context stops the static field from
     * holding an activity.
     */
    public static void init(Context context, String uri) {
        mContext = context.getApplicationContext();
        mUri = Uri.parse(uri);
    }

    public static synchronized void playRing() {
        // Both methods lock the class, so this nested call can take the lock again, and only one
        // ring sounds at a time.
        stopRing();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mContext, mUri);
            mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mPlayer.setLooping(true);
            // prepare blocks until the source is ready, so start is called on a prepared player.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            SmartLog.loge(TAG, "Cannot play " + mUri + ": " + e);
            // A source that fails is logged, and the half set-up player is released, which leaves
            // mPlayer null.
            stopRing();
        }
    }

    public static synchronized void stopRing() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
