/*
 * Builds WXEntryActivity and WXPayEntryActivity in turn from one view intent and checks that each,
 * on create, starts an intent that resolves to MainActivity.
 */
package com.norrovel.smarthic.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.norrovel.smarthic.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void withoutSavedAppIdTheCallbacksOpenTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent fromWeChat = new Intent(Intent.ACTION_VIEW, Uri.parse("wx0000000000000000://oauth"));
        // The manifest must give exactly two activities for this URI.
        assertEquals(2, app.getPackageManager().queryIntentActivities(fromWeChat, 0).size());

        for (Class<? extends EntryActivity> entry : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            // A copy is made so that setClass changes only this build's intent and leaves
            // fromWeChat as the next loop pass needs it.
            Robolectric.buildActivity(entry, new Intent(fromWeChat).setClass(app, entry)).create();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // Resolving the started intent finds the activity it reaches, whether it names a class
            // or only an action.
            assertEquals(MainActivity.class.getName(),
                    app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        }
    }
}
