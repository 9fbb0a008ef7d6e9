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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceWakeupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void hear(String json) throws InterruptedException {
        Host.idle();
        EventManagerFactory.last().send("wp.data", json, null, 0, 0);
        Host.idle();
    }

    @Test
    public void bootCompletedStartsTheServiceOtherActionsDoNothing() throws Exception {
        new OnBootReceiver().onReceive(app, new Intent("android.intent.action.SCREEN_ON"));
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));

        Intent[] started = new Intent[1];
        Host.waitFor(8000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(new ComponentName(app, SmartIvwService.class), started[0].getComponent());
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wakeWordOpensTheLauncherAndErrorsAreLogged() throws Exception {
        Robolectric.buildService(SmartIvwService.class).create().startCommand(0, 1);

        hear("{\"errorCode\":38,\"errorDesc\":\"model not found\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag(SmartIvwService.TAG).stream()
                .anyMatch(log -> log.msg.contains("model not found")));

        hear("{\"errorCode\":0,\"word\":\"hello\"}");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("voice.wakeup.launch", false));
    }

    @Test
    public void voicePluginSwitchesTheServiceAndReportsTheStop() throws Exception {
        Robolectric.buildService(SmartIvwService.class).create().startCommand(0, 1);
        Host host = new Host(new Intent());
        shadowOf(app).clearNextStartedActivities();
        Host.Results events = host.exec("Voice", "init", "[]");

        host.exec("Voice", "stopWakeup", "[]");
        hear("{\"errorCode\":0,\"word\":\"hello\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[{\"event\":\"WakeUpState\",\"state\":1}]", events.messages.toString());

        host.exec("Voice", "startWakeup", "[]");
        hear("{\"errorCode\":0,\"word\":\"hello\"}");
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("voice.wakeup.launch", false));

        assertFalse(host.exec("Voice", "volume", "[]").valid);
    }

    @Test
    public void screenSleepIsPostponedForTheScreenOffTimeout() throws Exception {
        Robolectric.buildService(SmartIvwService.class).create().startCommand(0, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);

        LightUpScreenUtil.init(app);
        LightUpScreenUtil.postponeScreenSleep();
        Host.idle();

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
