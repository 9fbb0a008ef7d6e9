/*
 * Robolectric tests of the CameraPlayerCall activity, which announces an incoming camera call.
 * Setup registers the ring resource with the media shadow and records every MediaPlayer created.
 * It then starts the activity with a message and a page, and checks that a non-cancelable dialog
 * shows the message while the ring loops and the phone vibrates. The tests press confirm or
 * cancel, or pause and resume. They check that the ring is released, vibration has stopped and the
 * activity is finishing. They also check that only confirm opens CameraPlayer with the page, and
 * that only one dialog is showing.
 */
package com.elreto.main.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.norrovel.smarthic.app.R;
import com.wedone.camplayer.CameraPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPlayerCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener, so players.get(0) is the first player the activity made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Vibrator vibrator;
    private ActivityController<CameraPlayerCall> controller;
    private CameraPlayerCall call;
    private Dialog dialog;

    @Before
    public void ring() throws Exception {
        // Opening and closing the raw resource makes setup fail early when the ring is missing
        // from the build.
        app.getResources().openRawResource(R.raw.ring).close();
        Uri ring = Uri.parse("android.resource://com.norrovel.smarthic.app/" + R.raw.ring);
        // ShadowMediaPlayer needs media info for a data source, or preparing that source fails.
        // Here the duration is 1000 ms and the preparation delay is 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The create listener is registered before the activity starts, so the ring player is
        // recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        vibrator = app.getSystemService(Vibrator.class);

        Intent intent = new Intent(app, CameraPlayerCall.class)
                .putExtra("message", "Front door is calling").putExtra("page", "camplayer://camera/42");
        controller = Robolectric.buildActivity(CameraPlayerCall.class, intent).setup();
        call = controller.get();
        // The latest dialog shown is taken to be the call dialog.
        dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        // Because the dialog is not cancelable, back or a touch outside it cannot dismiss it, and
        // only its buttons end the call.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Front door is calling", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The ring must be actually playing and looping, not just created.
        assertTrue(shadowOf(players.get(0)).isReallyPlaying());
        assertTrue(players.get(0).isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    private void assertStoppedAndClosed() {
        // END is the state after release, so the ring player has to be released, not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        // isFinishing turns true once finish has been called.
        assertTrue(call.isFinishing());
    }

    @Test
    public void confirmOpensTheCameraPlayer() {
        dialog.findViewById(R.id.confirm).performClick();

        assertStoppedAndClosed();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is seen only once.
        Intent player = shadowOf(call).getNextStartedActivity();
        assertEquals(CameraPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("camplayer://camera/42", player.getDataString());
        // The default true makes a missing extra fail, so the extra must be present and set to
        // false.
        assertFalse(player.getBooleanExtra("isFirstDirectLaunch", true));
    }

    @Test
    public void cancelStopsAndCloses() {
        dialog.findViewById(R.id.cancel).performClick();

        assertStoppedAndClosed();
        // Cancel starts no activity at all.
        assertNull(shadowOf(call).getNextStartedActivity());
        // The dialog is checked after the pause, so it counts as closed whether cancel or the
        // pause dismissed it.
        controller.pause();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void returningToTheCallShowsOneDialog() {
        // This leaves the call and comes back. If a dialog shown again on resume stacked on the
        // old one, the count below would be 2.
        controller.pause().resume();

        // Only dialogs still showing are counted, so dialogs dismissed earlier do not count.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}
