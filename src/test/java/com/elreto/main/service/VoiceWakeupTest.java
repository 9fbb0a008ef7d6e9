/*
 * Robolectric tests of SmartIvwService and the pieces around it: the boot receiver, wake-up
 * results, the Voice plugin's stop and start commands, the service's receivers after destroy, and
 * the screen-sleep broadcast. Wake-up results are injected as wp.data events through
 * EventManagerFactory.last(). The main looper is drained before and after each injection, so the
 * service's handler runs before the assertions.
 */
package com.elreto.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.speech.EventManagerFactory;
import com.elreto.main.receiver.OnBootReceiver;
import com.elreto.main.util.LightUpScreenUtil;
import com.norrovel.smarthic.app.Host;
import com.norrovel.smarthic.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceWakeupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never start the service, and is cleared by a test that destroys the
     * service itself.
     */
    private ServiceController<SmartIvwService> service;

    private void startService() {
        // The service is created and then sent one start command with flags 0 and startId 1.
        service = Robolectric.buildService(SmartIvwService.class).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        // The null check skips tests that never started the service or already destroyed it.
        if (service != null) {
            service.destroy();
        }
    }

    private void hear(String json) throws InterruptedException {
        // Idling first runs any pending service setup before the event, and idling after delivers
        // whatever the listener posted to the handler.
        Host.idle();
        EventManagerFactory.last().send("wp.data", json, null, 0, 0);
        Host.idle();
    }

    @Test
    public void bootCompletedStartsTheServiceOtherActionsDoNothing() throws Exception {
        // Called directly with an action other than boot, which must start nothing, as the last
        // check confirms.
        new OnBootReceiver().onReceive(app, new Intent("android.intent.action.SCREEN_ON"));
        // Sent as a real broadcast, so it reaches the receiver through its registration rather
        // than a direct call.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));

        Intent[] started = new Intent[1];
        // The start can come later than the broadcast, so the looper is polled for up to 8 s, and
        // the one-element array lets the lambda hand back the intent it found.
        Host.waitFor(8000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(new ComponentName(app, SmartIvwService.class), started[0].getComponent());
        // After half a second no second start has shown up, so SCREEN_ON started nothing and
        // BOOT_COMPLETED started exactly one service.
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wakeWordOpensTheLauncherAndErrorsAreLogged() throws Exception {
        startService();

        // Error code 38 must start no activity, and its description must reach the service's log
        // under its tag.
        hear("{\"errorCode\":38,\"errorDesc\":\"model not found\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag(SmartIvwService.TAG).stream()
                .anyMatch(log -> log.msg.contains("model not found")));

        // Code 0 with a word opens MainActivity with the voice.wakeup.launch extra set to true.
        hear("{\"errorCode\":0,\"word\":\"hello\"}");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("voice.wakeup.launch", false));
    }

    @Test
    public void voicePluginSwitchesTheServiceAndReportsTheStop() throws Exception {
        startService();
        Host host = new Host(new Intent());
        // Anything started so far is cleared, so the checks below see only starts caused by a
        // wake-up.
        shadowOf(app).clearNextStartedActivities();
        // The init callback is kept for the rest of the test and collects the plugin's events.
        Host.Results events = host.exec("Voice", "init", "[]");

        // After stopWakeup, a wake word starts nothing.
        host.exec("Voice", "stopWakeup", "[]");
        hear("{\"errorCode\":0,\"word\":\"hello\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The init callback received exactly one WakeUpState event with state 1 for the stop.
        assertEquals("[{\"event\":\"WakeUpState\",\"state\":1}]", events.messages.toString());

        // startWakeup turns wake-up back on, so the same word opens the launcher again.
        host.exec("Voice", "startWakeup", "[]");
        hear("{\"errorCode\":0,\"word\":\"hello\"}");
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("voice.wakeup.launch", false));

        // An action the plugin does not know makes execute return false.
        assertFalse(host.exec("Voice", "volume", "[]").valid);
    }

    @Test
    public void destroyedServiceTakesNoMoreCommands() {
        startService();
        // A second start command runs before destroy, so a registration made again by that command
        // must also be gone afterwards.
        service.startCommand(0, 2);
        service.destroy();
        // Cleared so that the @After method does not destroy the service a second time.
        service = null;

        // No receiver for wakeup.on may remain once the service is destroyed.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("wakeup.on")).isEmpty());
    }

    @Test
    public void screenSleepIsPostponedForTheScreenOffTimeout() throws Exception {
        startService();
        // A screen-off timeout of 60000 ms is stored before the broadcast, so the service has a
        // value to read when it handles it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);

        // init must run before postponeScreenSleep, which sends its broadcast through the stored
        // context.
        LightUpScreenUtil.init(app);
        LightUpScreenUtil.postponeScreenSleep();
        // The broadcast is delivered on the main looper, so idling runs the service's receiver.
        Host.idle();

        // Only that the latest wake lock is held is checked, not how long it is held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
