package com.teldera.salescentre;

import android.os.Looper;

import com.teldera.apistub.SalesApiServer;
import com.teldera.network.HttpUtils;
import com.teldera.salescentre.http.URL;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in for a test and points the app (and the UpYun stand-in) at it; waits for
 * asynchronous answers while idling the paused main looper.
 */
public class AppTestSupport {

    public static final File SEED = new File("stubs/sales-api-seed.json");

    public static SalesApiServer startServer(File seed) {
        // ButterKnife turns clicks back on with a posted runnable, which a test that ended early drops.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        SalesApiServer server = SalesApiServer.start(0, seed);
        System.setProperty(URL.BASE_URL_SETTING, server.getUrl());
        System.setProperty("upyun.api.url", server.getUrl() + "/upyun");
        return server;
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until the app's HTTP client runs no request, then runs the answers they posted. */
    public static void waitForRequests() {
        Dispatcher requests = ((OkHttpClient) ReflectionHelpers.getField(
                HttpUtils.getInstance().getStrategy(), "client")).dispatcher();
        waitFor(() -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
