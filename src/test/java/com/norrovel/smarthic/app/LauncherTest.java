/*
 * Tests that a launch by voice wake-up is reported to the Voice plugin as wake-up state 1 once and
 * then as 0, and that a plain launch is reported as 0.
 */
package com.norrovel.smarthic.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elreto.main.constant.ServiceConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launchFromVoiceWakeupIsReportedOnce() throws Exception {
        // The extra is on the intent that starts MainActivity, which stores the wake-up flag.
        Host host = new Host(new Intent().putExtra(ServiceConstant.LAUNCH_FROM_VOICE_WAKEUP, true));

        assertEquals("[1]", host.exec("Voice", "requestForWakeupState", "[]").messages.toString());
        // The second query must give 0, so the first read has to clear the flag.
        assertEquals("[0]", host.exec("Voice", "requestForWakeupState", "[]").messages.toString());
    }

    @Test
    public void plainLaunchIsNoWakeup() throws Exception {
        Host host = new Host(new Intent());

        // Robolectric gives each test fresh shared preferences, so a flag set in the other test
        // cannot leak in here.
        assertEquals("[0]", host.exec("Voice", "requestForWakeupState", "[]").messages.toString());
    }
}
