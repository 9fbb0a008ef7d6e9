/*
 * Shows an incoming camera call: it rings and vibrates, then shows a dialog with the message and
 * two buttons. Confirm opens CameraPlayer with the "page" URI; cancel just closes the screen.
 * onCreate reads the extras and initializes RingUtil and VibrateUtil, which onResume then starts.
 * A 30-second timer task stops the ring and vibration if neither button is pressed.
 */
package com.elreto.main.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrovel.smarthic.app.R;
import com.elreto.main.dialog.CamCallDialog;
import com.elreto.main.util.RingUtil;
import com.elreto.main.util.VibrateUtil;
import com.wedone.camplayer.CameraPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class CameraPlayerCall extends Activity {
    private String msg;
    private String uri;
    /**
     * Resource URI of the raw ring sound, built from the package name and the resource id;
     * RingUtil.init receives it in onCreate.
     */
    private String source = "android.resource://com.norrovel.smarthic.app/" + R.raw.ring;

    //计时器
    private Timer mTimer;
    //任务
    private TimerTask mTimerTask;
    private CamCallDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        msg = getIntent().getStringExtra("message");
        uri = getIntent().getStringExtra("page");

        // One Timer per activity instance; the click handlers cancel it so no pending timeout runs
        // after the screen finishes.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        RingUtil.init(this, source);
        VibrateUtil.init(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so ringing restarts and a new dialog is shown each time the screen
        // returns; onPause closes the last one.
        startRingingAndVibrating();

        View v = View.inflate(this, R.layout.cam_call_main, null);
        TextView message = v.findViewById(com.wedone.camplayer.R.id.message);
        TextView cancel = v.findViewById(com.wedone.camplayer.R.id.cancel);
        TextView confirm = v.findViewById(com.wedone.camplayer.R.id.confirm);

        message.setText(msg);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRingingAndVibrating();
                // Cancelling the Timer drops any scheduled OpsTimerTask, so the 30-second stop
                // does not fire after the user has answered.
                mTimer.cancel();
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRingingAndVibrating();
                Intent it = new Intent();
                it.setData(Uri.parse(uri));
                it.putExtra("isFirstDirectLaunch", false);
                it.setClass(getBaseContext(), CameraPlayer.class);
                startActivity(it);
                mTimer.cancel();
                finish();
            }
        });

        CamCallDialog d = new CamCallDialog(this, 200, 100, v, R.style.CamCallTheme);
        // With cancel and outside-touch disabled, only the two buttons can close the call.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.show();
        mDialog = d;
    }

    // The dialog belongs to this screen: it closes on pause, and the next resume shows a new one.
    @Override
    public void onPause() {
        super.onPause();
        mDialog.dismiss();
    }

    //开启铃声与震动
    private void startRingingAndVibrating() {
        if (mTimer != null) {
            // The previous task is cancelled first, so each resume restarts one 30-second window
            // instead of stacking timeouts.
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = new OpsTimerTask();
            //开始计时，定时30秒
            mTimer.schedule(mTimerTask, 30 * 1000);
        }

        RingUtil.playRing();
        VibrateUtil.vibrate(new long[]{1000, 1000}, 0);
    }

    //停止铃声与震动
    private void stopRingingAndVibrating() {
        RingUtil.stopRing();
        VibrateUtil.vibrateCancel();
    }

    //声明计时器任务以在超时时关闭铃声与震动
    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, not the UI thread, 30 seconds after
            // scheduling.
            stopRingingAndVibrating();
        }
    }
}
