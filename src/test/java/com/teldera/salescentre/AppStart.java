package com.teldera.salescentre;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.teldera.apistub.SalesApiServer;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as it runs here: the API stand-in on loopback, then the app in Robolectric
 * from its launcher (SalesApplication, SplashActivity). Prints the screen it reaches and stops.
 * Run with: mvn -q test -Dtest=AppStart -DredirectOutput=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        SalesApiServer server = AppTestSupport.startServer(AppTestSupport.SEED);
        System.out.println("API stand-in: " + server.getUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screenClass = next.getComponent().getClassName().endsWith("HomeActivity")
                ? HomeActivity.class : LoginActivity.class;
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        AppTestSupport.waitFor(() -> true);
        System.out.println("Reached: " + screen.getClass().getSimpleName()
                + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? " (a dialog is showing)" : ""));
        server.stop();
    }
}
