package com.norrovel.smarthic.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.elreto.main.service.SmartIvwService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as README says: mvn -B -q test -Dtest=Start. Robolectric boots the
 * application from the manifest; this opens the launcher, delivers BOOT_COMPLETED and prints what
 * came up. It is not one of the tests, which run without it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        System.out.println("app: " + app.getString(R.string.app_name) + " " + info.packageName + " " + info.versionName);

        Host host = new Host(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("launcher: " + host.activity.getClass().getName() + " showing " + host.appView.getUrl());
        for (String plugin : new String[] {"Voice", "SmartConfigPlugin", "ICareSmartConfigPlugin", "Wechat"}) {
            System.out.println("plugin " + plugin + ": " + host.appView.getPluginManager().getPlugin(plugin).getClass().getName());
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] started = new Intent[1];
        Host.waitFor(8000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        System.out.println("BOOT_COMPLETED, 5 s later the boot keeper started " + started[0].getComponent().getClassName());
        Robolectric.buildService(SmartIvwService.class, started[0]).create().startCommand(0, 1);
        System.out.println("wake-up service running, engine listening");
    }
}
