package com.dorlalia.RF.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here: LoadingActivity, then MainActivity as the app
 * goes on to it, and prints the RF modules that the refresh lists. Run by the README's start
 * command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The user grants the location permissions that LoadingActivity asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        System.out.println("LoadingActivity started " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(main.probeHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(main.getSupportActionBar().getTitle() + ": " + main.rfModules.size() + " RF module(s)");
        for (DeviceInfo device : main.rfModules) {
            System.out.println("  " + device.getName() + "  " + device.getMac());
        }
    }
}
