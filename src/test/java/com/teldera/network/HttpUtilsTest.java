/*
 * Robolectric tests for the network library's HttpUtils, sending real requests to a local
 * MockWebServer. Each test gets a fresh singleton client from newClient, configured with fixed
 * headers, timeouts, the shared mParams map and a result consumer that logs every response code
 * into mConsumed. Asynchronous callbacks land on the paused main looper, so tests drive them with
 * waitFor until a Rec field or array slot is filled, then read what the server recorded. Other
 * tests cover cookies across clients, tag cancellation, no-network and timeout failure codes, and
 * static helpers on HttpUtils, AddPostParamRequestBody and NetResponse.
 */
package com.teldera.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.teldera.network.callback.FileCallback;
import com.teldera.network.callback.StringCallback;
import com.teldera.network.config.NetPreference;
import com.teldera.network.networkstrategy.OkNetworkStrategy;
import com.teldera.network.request.AddPostParamRequestBody;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The library is tested on its own, without the app's SalesApplication set-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private MockWebServer mServer;
    private HttpUtils mHttp;
    /**
     * Shared with every client newClient builds; tests may fill it after the client exists.
     */
    private final HashMap<String, String> mParams = new HashMap<>();
    /**
     * Response codes recorded by the client's result consumer, in the order answers arrive.
     */
    private final List<Integer> mConsumed = new ArrayList<>();

    /** Records what the library calls back. */
    static class Rec extends StringCallback {
        String body;
        NetResponse fail;
        Exception error;
        NetResponse finish;
        /**
         * -1 until uploadProgress is called, so a test can tell whether progress was reported at
         * all.
         */
        float progress = -1;

        @Override
        public void onResponse(String s, NetResponse r) {
            body = s;
        }

        @Override
        public void onFail(NetResponse r, Exception e) {
            fail = r;
            error = e;
        }

        @Override
        public void onFinish(NetResponse r) {
            finish = r;
        }

        @Override
        public void uploadProgress(float p, long total) {
            progress = p;
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.start();
        mHttp = newClient();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
        // The shared client is left set up as the app's, whatever the test made.
        newClient();
    }

    /**
     * Nulls the static instance field in both HttpUtils and OkNetworkStrategy by reflection, so
     * the next client is built from a new preference instead of reusing the old one.
     */
    private static void forgetClient() throws Exception {
        for (Class<?> c : Arrays.asList(HttpUtils.class, OkNetworkStrategy.class)) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A fresh client, set up as SalesApplication.initNetUtil does (plus a consumer and the log). */
    private HttpUtils newClient() throws Exception {
        forgetClient();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "sales-test");
        headers.put("x-version", "1.3.2");
        return HttpUtils.initUtils(NetPreference.newBuilder()
                .setHeaders(headers)
                .setParams(mParams)
                .setContext(RuntimeEnvironment.getApplication())
                .setConnectTimeout(30, TimeUnit.SECONDS)
                .setReadTimeout(20, TimeUnit.SECONDS)
                .setWriteTimeout(20, TimeUnit.SECONDS)
                .setResultConsumer(r -> mConsumed.add(r.getCode()))
                .setShowLog(true)
                .build());
    }

    private HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder().url(mServer.url(path).toString());
    }

    /** Idles the paused main looper until done, for at most the given time. */
    private static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        // Runs at least one pass: idles queued main-looper work, sleeps 10 ms, and repeats until
        // done is true or the time is up; the last idle delivers anything posted during the final
        // sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File file(String name, String text) throws Exception {
        File f = mTmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void asyncPostSendsFormWithGlobalHeadersAndParams() throws Exception {
        // Added after the client was built, so the client has to read mParams when sending.
        mParams.put("app", "sales");
        mServer.enqueue(new MockResponse().setBody("ok"));
        Rec rec = new Rec();
        // The sign value holds +, /, = and % so form encoding is exercised.
        mHttp.postAsyncRequest(request("/form").addParam("name", "tom").addParam("sign", "a+b/c==%41").build(), rec);
        waitFor(5000, () -> rec.finish != null);

        RecordedRequest sent = mServer.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("1.3.2", sent.getHeader("x-version"));
        assertEquals("sales-test", sent.getHeader("User-Agent"));
        // URLDecoder turns a bare + into a space and %41 into A, so getting a+b/c==%41 back after
        // one decode shows the sent form escaped both; the global app pair follows the request's
        // own pairs.
        assertEquals("name=tom&sign=a+b/c==%41&app=sales", URLDecoder.decode(sent.getBody().readUtf8(), "UTF-8"));
        assertEquals("ok", rec.body);
        assertEquals(200, rec.finish.getCode());
    }

    @Test
    public void syncGetAppendsParams() throws Exception {
        mServer.enqueue(new MockResponse().setBody("hi"));
        NetResponse response = mHttp.getSyncRequest(request("/q").addParam("a", "1").addParam("b", "2").build());

        assertEquals(200, response.getCode());
        assertEquals("hi", response.getResult());
        // Query pairs are expected in the order they were added.
        assertEquals("/q?a=1&b=2", mServer.takeRequest().getPath());
    }

    @Test
    public void multipartFilesReportUploadProgressToOne() throws Exception {
        mServer.enqueue(new MockResponse());
        Rec rec = new Rec();
        mHttp.postAsyncRequest(request("/up").addParam("k", "v")
                .addFile("pic", file("a.txt", "file-content")).build(), rec);
        waitFor(5000, () -> rec.finish != null);

        String body = mServer.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("filename=\"a.txt\""));
        assertTrue(body.contains("file-content"));
        // Progress must end at exactly 1, with zero tolerance.
        assertEquals(1f, rec.progress, 0f);
    }

    @Test
    public void uploadFileSendsRawFileWithProgress() throws Exception {
        mServer.enqueue(new MockResponse());
        Rec rec = new Rec();
        mHttp.uploadFile(mServer.url("/raw").toString(), file("b.bin", "raw-bytes"), rec);
        waitFor(5000, () -> rec.finish != null);

        RecordedRequest sent = mServer.takeRequest();
        // Raw upload: the file bytes are the whole body, not a multipart part.
        assertEquals("application/octet-stream", sent.getHeader("Content-Type"));
        assertEquals("raw-bytes", sent.getBody().readUtf8());
        assertEquals(1f, rec.progress, 0f);
        assertEquals(200, rec.finish.getCode());
    }

    @Test
    public void fileCallbackWritesDownloadWithProgress() throws Exception {
        char[] content = new char[5000];
        Arrays.fill(content, 'x');
        // A 5000-character body of x, compared byte for byte after the save.
        mServer.enqueue(new MockResponse().setBody(new String(content)));
        final File[] saved = new File[1];
        final float[] progress = {-1};
        final File dir = new File(mTmp.getRoot(), "down");
        mHttp.getAsyncRequest(request("/file").build(), new FileCallback("d.txt", dir.getPath()) {
            @Override
            public void onResponse(File file, NetResponse response) {
                saved[0] = file;
            }

            @Override
            public void downProgress(float p, long total) {
                progress[0] = p;
            }
        });
        waitFor(5000, () -> saved[0] != null);

        // The down directory did not exist beforehand, so the download creates it under the
        // callback's path.
        assertEquals(new File(dir, "d.txt"), saved[0]);
        assertEquals(new String(content), new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        assertEquals(1f, progress[0], 0f);

        // The connection drops halfway: a failure, and no partial file.
        mServer.enqueue(new MockResponse().setBody(new String(content))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        saved[0] = null;
        final NetResponse[] failed = new NetResponse[1];
        mHttp.getAsyncRequest(request("/file").build(), new FileCallback("d.txt", dir.getPath()) {
            @Override
            public void onResponse(File file, NetResponse response) {
                saved[0] = file;
            }

            @Override
            public void onFail(NetResponse response, Exception e) {
                failed[0] = response;
            }
        });
        waitFor(5000, () -> failed[0] != null || saved[0] != null);
        assertNotNull(failed[0]);
        assertNull(saved[0]);
        // The file from the first download has the same name and must be gone too, so a failed
        // download leaves no file at that path.
        assertFalse(new File(dir, "d.txt").exists());
    }

    @Test
    public void cancelRequestByTagGivesNoCallback() throws Exception {
        mServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Rec rec = new Rec();
        mHttp.getAsyncRequest(request("/slow").setTag("tag").build(), rec);
        // Waits until the server has the request, so the cancel hits a call in flight rather than
        // one not yet sent.
        assertNotNull(mServer.takeRequest(5, TimeUnit.SECONDS));
        mHttp.cancelRequest("tag");
        // Never done, so this just idles the looper for 300 ms to let any late callback arrive.
        waitFor(300, () -> false);

        // A cancelled call reaches neither onFail nor onFinish.
        assertNull(rec.fail);
        assertNull(rec.finish);
    }

    @Test
    public void cookiesAreKeptAcrossClientsUntilCleared() throws Exception {
        // Max-Age=0 expires old at once, so only sid should be sent back.
        mServer.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Max-Age=3600")
                .addHeader("Set-Cookie", "old=1; Max-Age=0"));
        // Three more empty answers for /a, /b and /c.
        for (int i = 0; i < 3; i++) mServer.enqueue(new MockResponse());

        mHttp.getSyncRequest(request("/login").build());
        mHttp.getSyncRequest(request("/a").build());
        // Discards the /login request, which was sent before any cookie existed.
        mServer.takeRequest();
        assertEquals("sid=abc", mServer.takeRequest().getHeader("Cookie"));

        // a new client on the same preferences still has the cookie; expired ones are gone
        mHttp = newClient();
        mHttp.getSyncRequest(request("/b").build());
        // The cookie outlives the client object; clearCookie below removes it for the next
        // request.
        assertEquals("sid=abc", mServer.takeRequest().getHeader("Cookie"));

        mHttp.clearCookie();
        mHttp.getSyncRequest(request("/c").build());
        assertNull(mServer.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void clientWithoutHeadersOrPreferenceStillSends() throws Exception {
        // A preference without headers takes the user's token.
        forgetClient();
        mHttp = HttpUtils.initUtils(NetPreference.newBuilder().setContext(RuntimeEnvironment.getApplication()).build());
        mHttp.updateUserHeader("tok");
        mServer.enqueue(new MockResponse());
        mHttp.getSyncRequest(request("/a").build());
        // updateUserHeader sends the token as a Bearer Authorization header.
        assertEquals("Bearer tok", mServer.takeRequest().getHeader("Authorization"));

        // No preference at all: requests are sent, and a failure reaches the callback.
        forgetClient();
        // getInstance without initUtils still gives a working client.
        mHttp = HttpUtils.getInstance();
        mHttp.updateUserHeader("tok");
        mServer.enqueue(new MockResponse().setBody("hi"));
        assertEquals("hi", mHttp.getSyncRequest(request("/b").build()).getResult());
        mServer.enqueue(new MockResponse().setResponseCode(500));
        Rec rec = new Rec();
        mHttp.getAsyncRequest(request("/c").build(), rec);
        waitFor(5000, () -> rec.finish != null);
        // A 500 answer goes to onFail carrying that code.
        assertEquals(500, rec.fail.getCode());
    }

    @Test
    public void noNetworkFailsWithMinusOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Rec rec = new Rec();
        // Asserted right after the call with no waitFor: without a network, both callbacks run
        // before postAsyncRequest returns.
        mHttp.postAsyncRequest(request("/x").build(), rec);

        assertEquals(NetResponse.CODE_NO_NETWORK, rec.fail.getCode());
        assertEquals(NetResponse.CODE_NO_NETWORK, rec.finish.getCode());
        // The synchronous call returns null instead of a response.
        assertNull(mHttp.getSyncRequest(request("/x").build()));
        // One -1 for the async call and one for the sync call, and the server got nothing.
        assertEquals(Arrays.asList(-1, -1), mConsumed);
        assertEquals(0, mServer.getRequestCount());
    }

    @Test
    public void timeoutFailsWithMinusTwo() throws Exception {
        mServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Rec rec = new Rec();
        // A per-request 300 ms read timeout, well under the client's 20 s, so the test ends
        // quickly.
        mHttp.getAsyncRequest(request("/slow").setReadTimeout(300, TimeUnit.MILLISECONDS).build(), rec);
        waitFor(5000, () -> rec.finish != null);

        assertEquals(NetResponse.CODE_TIMEOUT, rec.fail.getCode());
        // The callback gets the underlying SocketTimeoutException along with the code.
        assertTrue(rec.error instanceof SocketTimeoutException);
    }

    @Test
    public void non2xxFailsWithItsCode() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(404));
        Rec rec = new Rec();
        mHttp.getAsyncRequest(request("/missing").build(), rec);
        waitFor(5000, () -> rec.finish != null);

        assertEquals(404, rec.fail.getCode());
        // A non-2xx answer is a failure only: onResponse is never called.
        assertNull(rec.body);
    }

    @Test
    public void resultConsumerSeesEachAnswer() throws Exception {
        mServer.enqueue(new MockResponse());
        mServer.enqueue(new MockResponse().setResponseCode(500));
        Rec ok = new Rec();
        Rec failed = new Rec();
        mHttp.postAsyncRequest(request("/1").build(), ok);
        waitFor(5000, () -> ok.finish != null);
        // Sent after the first finishes, so the consumer order is fixed at 200 then 500.
        mHttp.postAsyncRequest(request("/2").build(), failed);
        waitFor(5000, () -> failed.finish != null);

        assertEquals(Arrays.asList(200, 500), mConsumed);
    }

    @Test
    public void requestHelpers() throws Exception {
        Buffer buffer = new Buffer();
        AddPostParamRequestBody body = new AddPostParamRequestBody.Builder()
                .setRequestBody(new FormBody.Builder().add("a", "1").build())
                .add("b", "x y").build();
        body.writeTo(buffer);
        // contentLength must match the bytes writeTo produces.
        assertEquals(buffer.size(), body.contentLength());
        // The added pair follows the original form, with its space encoded as +.
        assertEquals("a=1&b=x+y", buffer.readUtf8());
        // Without an original body the pairs are the whole form.
        body = new AddPostParamRequestBody.Builder().add("b", "x y").add("c", "2").build();
        // readUtf8 above emptied the buffer, so size() here counts only this second write.
        body.writeTo(buffer);
        assertEquals(buffer.size(), body.contentLength());
        assertEquals("b=x+y&c=2", buffer.readUtf8());
        assertEquals("application/x-www-form-urlencoded", body.contentType().toString());

        // An empty map leaves the URL unchanged; an existing query is extended with &.
        assertEquals("http://h/p", HttpUtils.appendParams("http://h/p", new HashMap<>()));
        assertEquals("http://h/p?x=1&y=2",
                HttpUtils.appendParams("http://h/p?x=1", Collections.singletonMap("y", "2")));

        // Converts to milliseconds: 30 s is 30000.
        assertEquals(30000, HttpUtils.getTimeout(30, TimeUnit.SECONDS));
        // Zero is allowed; a negative value is not.
        assertEquals(0, HttpUtils.getTimeout(0, TimeUnit.SECONDS));
        assertThrows(IllegalArgumentException.class, () -> HttpUtils.getTimeout(-1, TimeUnit.SECONDS));
        // 25 days is 2,160,000,000 ms, above Integer.MAX_VALUE (2,147,483,647); 500 µs below is
        // non-zero yet converts to 0 ms.
        assertThrows(IllegalArgumentException.class, () -> HttpUtils.getTimeout(25, TimeUnit.DAYS));
        assertThrows(IllegalArgumentException.class, () -> HttpUtils.getTimeout(500, TimeUnit.MICROSECONDS));

        assertEquals("image/png", HttpUtils.guessMimeType("photo.png"));
        // A name without an extension falls back to application/octet-stream.
        assertEquals("application/octet-stream", HttpUtils.guessMimeType("noext"));
    }

    @Test
    public void netResponseReadsSessionAndHeaders() {
        HashMap<String, List<String>> headers = new HashMap<>();
        headers.put("set-cookie", Arrays.asList("other=1", "X_TELDERA=abc123; Path=/"));
        headers.put("X-Id", Arrays.asList("1", "2"));
        NetResponse response = new NetResponse(200, "", headers);

        // Picks the session cookie's value out of the list, dropping the other cookie and the Path
        // attribute.
        assertEquals("abc123", response.getSession());
        // getHeader gives the last value of a header and matches names case-sensitively.
        assertEquals("2", response.getHeader("X-Id"));
        assertNull(response.getHeader("x-id"));
        // No cookie header gives an empty string, not null.
        assertEquals("", new NetResponse(200, "", new HashMap<>()).getSession());
    }
}
