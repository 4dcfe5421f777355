/*
 * Starts the splash screen under Robolectric and checks where it sends the user after its delay.
 * With no stored user it goes to login with from_splash set, and once a user and a current mall
 * are both saved it goes to home. splashTarget advances the main looper one second, checks the
 * splash is finishing and returns the intent it started.
 */
package com.teldera.salescentre;

import android.content.Intent;
import android.os.Looper;

import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash screen routes to login or home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Advancing the main looper by 1000 ms lets the splash's delayed step run before its finishing
     * state and started intent are read.
     */
    private Intent splashTarget() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginWithoutStoredUser() {
        Intent next = splashTarget();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_splash", false));
    }

    @Test
    public void splashOpensHomeWithStoredUserAndMall() {
        // Both the user and the current mall are saved before splashTarget builds the splash, so
        // the splash sees them when it picks its target.
        SharedPreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(),
                "{\"id\":\"1\",\"user_type\":1,\"user_name\":\"王芳\",\"token\":\"t\"}");
        SharedPreferencesUtil.updateCurrentMallOrStore(RuntimeEnvironment.getApplication(),
                "{\"id\":\"201\",\"name\":\"万象城\",\"type\":\"1\",\"mall_id\":\"201\"}");
        assertEquals(HomeActivity.class.getName(), splashTarget().getComponent().getClassName());
    }
}
