/*
 * Drives WTMReactModule, taken from the React context of an RNActivity built by Robolectric, the
 * way a React Native screen calls it. Each test passes a WritableMap of options and a
 * RecordingPromise, then checks the intent the module started for a result. The run helper builds
 * the started screen from that intent and lets a lambda act as the user. It then waits for the
 * screen to finish and feeds its result code and intent back to the host activity, and that is how
 * the promise gets settled. Tests then read the promise's value or reject code, with one host
 * activity per test made in setUp and destroyed in tearDown.
 */
package com.teldera.salescentre.rn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teldera.apistub.SalesApiServer;
import com.teldera.imagepicker.ImagePicker;
import com.teldera.network.HttpUtils;
import com.teldera.imagepicker.ui.ImageGridActivity;
import com.teldera.printerstub.ReceiptPrinterServer;
import com.teldera.salescentre.AppTestSupport;
import com.teldera.salescentre.CommonActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.calendar.CalendarListActivity;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.home.model.LocalModule;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.print.PrintActivity;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;
import com.teldera.salescentre.utils.ThreadPoolManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import static com.teldera.salescentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the RN bridge module as the RN host creates it for an RNActivity. */
@RunWith(RobolectricTestRunner.class)
public class RNBridgeTest {

    /**
     * Kept so tearDown can take the host through pause, stop and destroy.
     */
    private ActivityController<RNActivity> mController;
    private RNActivity mAct;
    /**
     * The module the React context registered for mAct, so results delivered to mAct reach the
     * promises handed to this instance.
     */
    private WTMReactModule mModule;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity's React context exists before the
        // module is looked up.
        mController = Robolectric.buildActivity(RNActivity.class).setup();
        mAct = mController.get();
        mModule = mAct.getReactContext().getNativeModule(WTMReactModule.class);
    }

    @After
    public void tearDown() {
        // Destroys the host after each test, so the next test gets a fresh activity and module.
        mController.pause().stop().destroy();
    }

    /**
     * Builds a map from alternating key, value arguments, which must come in pairs: Integer values
     * go in with putInt, Boolean with putBoolean, and anything else is cast to String. For example
     * map("a", 1, "b", "x") gives {a: 1, b: "x"}, and map() gives an empty map, which the tests
     * use to check defaults.
     */
    private static WritableMap map(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else {
                map.putString(key, (String) value);
            }
        }
        return map;
    }

    /** The intent the module started for its result, checked to open the given screen. */
    private Intent started(Class<?> screen) {
        // getNextStartedActivityForResult removes the intent from the shadow's queue, so each call
        // consumes one started screen. The assertion fails at once if the module opened a
        // different screen.
        Intent intent = shadowOf(mAct).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the screen from the started intent, lets the user act, hands its result back. */
    private <T extends Activity> void run(Class<T> screen, Consumer<T> user) {
        // Consumes the started intent, so the module method must have been called just before run.
        Intent intent = started(screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        T activity = controller.get();
        // A null user leaves the screen to finish by itself, as PrintActivity does once its job
        // settles.
        if (user != null) {
            user.accept(activity);
        }
        // The screen may finish from a background callback, so the helper polls until it is
        // finishing instead of checking once.
        waitFor(activity::isFinishing);
        // Delivering the result with the same intent through the host's shadow lets RNActivity
        // match it to its pending request, as the system would.
        shadowOf(mAct).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        controller.pause().stop().destroy();
    }

    /**
     * Clicks the visible calendar cell whose day-number text equals day. The main looper is idled
     * first so the RecyclerView has laid out its children, and only attached children are
     * searched. The first matching cell is clicked, and no match fails the test with an
     * AssertionError.
     */
    private static void tapDay(CalendarListActivity calendar, String day) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.calendar_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.calendar_day_number);
            if (number != null && day.equals(number.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void codeScanOpensTheScannerAndSettlesWithItsResult() {
        // Camel-case option keys reach the scanner intent under snake_case extras, for example
        // hideInput becomes hide_input, as the asserts below show.
        WritableMap options = map("hideInput", 1, "title", "扫描商品码", "data", "D100", "source_type", 1);
        // The nested params map is passed on to the scanner as a JSON string.
        options.putMap("params", map("order_id", "88"));
        RecordingPromise scanned = new RecordingPromise();
        mModule.requestCodeScan(options, scanned);
        // peek leaves the intent queued, so run can still consume it below.
        Intent intent = shadowOf(mAct).peekNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("hide_input", 0));
        assertEquals("D100", intent.getStringExtra("data"));
        assertEquals("{\"order_id\":\"88\"}", intent.getStringExtra("params"));
        run(QRScanActivity.class, scan -> {
            assertEquals("扫描商品码", ((TextView) scan.findViewById(R.id.common_title_text)).getText().toString());
            // handleDecode stands in for a camera decode; the decoded text becomes the promise's
            // value.
            scan.handleDecode(new Result("6901234567890", null, null, BarcodeFormat.EAN_13), null);
        });
        assertEquals("6901234567890", scanned.getValue());

        // A second scan, left through the title's back button, rejects with code "1".
        RecordingPromise backed = new RecordingPromise();
        mModule.requestCodeScan(map(), backed);
        run(QRScanActivity.class, scan -> scan.findViewById(R.id.common_title_back).performClick());
        assertEquals("1", backed.getCode());
    }

    @Test
    public void printSendsTheSlipToThePrinter() throws Exception {
        // Port 0 lets the stub printer take a free port, which is read back with getPort.
        ReceiptPrinterServer printer = new ReceiptPrinterServer(0);
        try {
            RecordingPromise printed = new RecordingPromise();
            // headers and items are JSON array strings. The asserted job prints the headers first,
            // then the number line, then each item as its name, two spaces and its quantity.
            mModule.requestPrint(map("host", "127.0.0.1:" + printer.getPort(), "headers", "[\"万象城\"]",
                    "number", "NO0305", "items", "[{\"name\":\"衬衫\",\"qty\":2}]"), printed);
            // PrintActivity finishes by itself once the print job settles, so no user step is
            // given.
            run(PrintActivity.class, null);
            assertEquals("success", printed.getValue());
            String job = printer.lastJob();
            assertTrue(job, job.startsWith("万象城\n单号：NO0305\n") && job.contains("衬衫  2\n"));
        } finally {
            // Stopped even when an assertion fails, so the port is freed for later tests.
            printer.stop();
        }
    }

    @Test
    public void printRejectsWhenThePrinterIsUnreachableOrTheUserBacksOut() throws Exception {
        // Binding and then closing a socket yields a local port with no listener, so the print
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        WritableMap options = map("host", "127.0.0.1:" + closed.getLocalPort(), "number", "NO0305");
        RecordingPromise failed = new RecordingPromise();
        mModule.requestPrint(options, failed);
        run(PrintActivity.class, null);
        // A failed print rejects with code "-3" and the fixed failure message.
        assertEquals("-3", failed.getCode());
        assertEquals("打印失败，请稍后再试", failed.getMessage());

        // A slow printer: every worker is busy, so the job still waits when the user backs out
        final CountDownLatch release = new CountDownLatch(1);
        // Queues one task per available processor on the shared ThreadPoolManager, each blocked on
        // the latch, so that the print job queued next is still waiting when cancel is tapped.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            ThreadPoolManager.getInstance().execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        RecordingPromise backed = new RecordingPromise();
        mModule.requestPrint(options, backed);
        // The latch is released in finally, so the blocked tasks end even if run fails and do not
        // hold the shared pool's workers for later tests.
        try {
            run(PrintActivity.class, print -> print.findViewById(R.id.print_cancel).performClick());
        } finally {
            release.countDown();
        }
        // Cancelling the print rejects with code "1", the same code as leaving the scanner.
        assertEquals("1", backed.getCode());
    }

    @Test
    public void sdkInitResolvesSuccessWithTheHeadersRenewed() {
        // Stores a user whose token sdk init must turn into the HTTP client's Authorization
        // header.
        SharedPreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "{\"id\":\"1\",\"token\":\"t-rn\"}");
        RecordingPromise promise = new RecordingPromise();
        mModule.requestSdkInit(map("from", "rn"), promise);
        assertEquals("success", promise.getValue());
        // The header is the stored token prefixed with "Bearer ".
        assertEquals("Bearer t-rn", HttpUtils.getInstance().getPreference().getHeaders().get("Authorization"));
    }

    @Test
    public void imagePickerResolvesThePickedImagesAsPaths() throws Exception {
        // Writes a 4x4 PNG into the public pictures folder, so it is the image the picker's grid
        // shows at position 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File png = new File(pictures, "shelf.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecordingPromise picked = new RecordingPromise();
        // Multi mode with one file allowed and no camera cell, so position 0 is the image and not
        // a camera tile.
        mModule.requestImagePicker(map("multi", true, "maxFiles", 1, "showCamera", false), picked);
        run(ImageGridActivity.class, picker -> {
            // The picker's views are reached by position. The content root's first child is a
            // LinearLayout, whose second child is the grid and whose first child is a bar; the
            // bar's second child confirms the selection.
            LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            GridView grid = (GridView) root.getChildAt(1);
            // Selects the first image through the grid's item-click path, as a tap would.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        });
        // The promise value is an array of maps, each holding one picked file under the key path.
        ReadableArray paths = (ReadableArray) picked.getValue();
        assertEquals(1, paths.size());
        assertEquals(png.getAbsolutePath(), paths.getMap(0).getString("path"));
    }

    @Test
    public void selectDateResolvesTheChosenDayOrRange() {
        RecordingPromise day = new RecordingPromise();
        // Without select_date_type the calendar picks a single day. start_date only sets the
        // initial selection, so one tap replaces it and gives the same start and end.
        mModule.selectDate(map("start_date", "2026-03-05"), day);
        run(CalendarListActivity.class, calendar -> {
            tapDay(calendar, "10");
            calendar.findViewById(R.id.calendar_confirm).performClick();
        });
        assertEquals("{\"start_date\":\"2026-03-10\",\"end_date\":\"2026-03-10\"}", day.getValue());

        // A tap after a full range starts a new one
        RecordingPromise range = new RecordingPromise();
        // Type 2 picks a range. The given start and end already form a full range, so the first
        // tap opens a new range and the second tap closes it.
        mModule.selectDate(map("select_date_type", 2, "start_date", "2026-03-05", "end_date", "2026-03-08"), range);
        run(CalendarListActivity.class, calendar -> {
            tapDay(calendar, "12");
            tapDay(calendar, "20");
            calendar.findViewById(R.id.calendar_confirm).performClick();
        });
        assertEquals("{\"start_date\":\"2026-03-12\",\"end_date\":\"2026-03-20\"}", range.getValue());
    }

    @Test
    public void everyMethodRejectsWithoutACurrentActivity() {
        // A module on a bare ReactApplicationContext has no current activity, so each of the five
        // methods must reject with "-1" and start no screen.
        WTMReactModule module = new WTMReactModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        RecordingPromise[] promises = new RecordingPromise[5];
        for (int i = 0; i < promises.length; i++) {
            promises[i] = new RecordingPromise();
        }
        module.requestCodeScan(map(), promises[0]);
        module.requestPrint(map(), promises[1]);
        module.requestSdkInit(map(), promises[2]);
        module.requestImagePicker(map(), promises[3]);
        module.selectDate(map(), promises[4]);
        for (RecordingPromise promise : promises) {
            assertEquals("-1", promise.getCode());
        }
    }

    @Test
    public void rnScreenGetsItsModuleBesideTheRnParamsOrLoginComesFirst() {
        // The API stub is seeded with AppTestSupport.SEED so the login below can succeed; it is
        // stopped in finally.
        SalesApiServer server = AppTestSupport.startServer(AppTestSupport.SEED);
        ActivityController<HomeActivity> home = null;
        ActivityController<CommonActivity> security = null;
        try {
            String local = new LocalModule("order-manage", "A1").getJsonStr();
            home = Robolectric.buildActivity(HomeActivity.class).setup();
            // With no user logged in, opening an RN module starts LoginActivity instead.
            home.get().toRNModule(null, local);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

            // Login completes asynchronously, so the test waits until the application holds user
            // info.
            LoginManager.getInstance().login("13800000002", "li123456", "1");
            waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
            String mall = "{\"id\":\"201\",\"name\":\"万象城\",\"type\":\"1\",\"mall_id\":\"201\"}";
            // The stored current mall is passed on in the RN launch options.
            SharedPreferencesUtil.updateCurrentMallOrStore(RuntimeEnvironment.getApplication(), mall);
            home.get().toRNModule(null, local);
            // Builds an RNActivity from the intent HomeActivity started and reads the launch
            // options it gives the React host: the local module, the user token and the mall JSON.
            Bundle options = Robolectric.buildActivity(RNActivity.class,
                    shadowOf(home.get()).getNextStartedActivity()).setup().get().getLaunchOptions();
            assertEquals(local, options.getString("localModule"));
            assertEquals(SalesApplication.getInstance().getUserInfo().token, options.getString("token"));
            assertEquals(mall, options.getString("mall_or_store"));

            // Opening by function module passes funcModule and leaves localModule out of the
            // intent.
            home.get().toRNModule("{\"unique_id\":\"member\"}", null);
            Intent func = shadowOf(home.get()).getNextStartedActivity();
            assertEquals("{\"unique_id\":\"member\"}", func.getStringExtra("funcModule"));
            assertFalse(func.hasExtra("localModule"));

            // Account security: a bound WeChat Work account opens its module
            security = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("activity_from", 2)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            security.get().findViewById(R.id.user_setting_wechat_layout).performClick();
            Intent wework = shadowOf(security.get()).getNextStartedActivity();
            assertEquals(RNActivity.class.getName(), wework.getComponent().getClassName());
            // The module opened from that screen carries a local module with unique_id
            // app_work_wechat and the same token as the launch from home.
            assertTrue(wework.getStringExtra("localModule").contains("\"unique_id\":\"app_work_wechat\""));
            assertEquals(options.getString("token"), wework.getStringExtra("token"));
        } finally {
            // Each controller is destroyed only if it was built, since a failure can come before
            // either one exists.
            if (home != null) {
                home.pause().stop().destroy();
            }
            if (security != null) {
                security.pause().stop().destroy();
            }
            server.stop();
        }
    }

    @Test
    public void optionDefaults() {
        // Empty option maps show the defaults each method writes to its intent. started consumes
        // one intent per call, so each call is checked before the next one is made.
        mModule.requestCodeScan(map(), new RecordingPromise());
        Intent scan = started(QRScanActivity.class);
        // Each getIntExtra fallback differs from the expected value, so a missing extra would fail
        // the assertion instead of passing by accident.
        assertEquals(-1, scan.getIntExtra("source_type", 0));
        assertEquals(0, scan.getIntExtra("hide_input", 1));
        assertEquals("", scan.getStringExtra("title"));
        assertEquals("", scan.getStringExtra("input_title"));
        assertNull(scan.getStringExtra("data"));
        assertNull(scan.getStringExtra("params"));

        mModule.requestPrint(map(), new RecordingPromise());
        Intent print = started(PrintActivity.class);
        // All four print extras default to an empty string, not to an absent extra.
        for (String key : new String[]{"host", "number", "items", "headers"}) {
            assertEquals("", print.getStringExtra(key));
        }

        mModule.requestImagePicker(map(), new RecordingPromise());
        started(ImageGridActivity.class);
        // The picker's options go to the ImagePicker singleton, not the intent: with an empty map,
        // single mode and a limit of 9.
        assertFalse(ImagePicker.getInstance().isMultiMode());
        assertEquals(9, ImagePicker.getInstance().getSelectLimit());

        mModule.selectDate(map(), new RecordingPromise());
        Intent date = started(CalendarListActivity.class);
        // Calendar defaults: type 1 (single day), first_day 2, no backward range, a future range
        // of 3 and no start date.
        assertEquals(1, date.getIntExtra("select_date_type", 0));
        assertEquals(2, date.getIntExtra("first_day", 0));
        assertEquals(0, date.getIntExtra("backward_range", -1));
        assertEquals(3, date.getIntExtra("future_range", 0));
        assertNull(date.getStringExtra("start_date"));
    }

    @Test
    public void rejectCodes() {
        // An option of the wrong type is an error
        RecordingPromise wrongType = new RecordingPromise();
        // hideInput given as a string where a number is read rejects with "-2".
        mModule.requestCodeScan(map("hideInput", "yes"), wrongType);
        assertEquals("-2", wrongType.getCode());

        // A scan that neither succeeds nor is cancelled; sdkInit meanwhile leaves it pending
        RecordingPromise scan = new RecordingPromise();
        mModule.requestCodeScan(map(), scan);
        // sdkInit settles only its own promise; the scan's promise stays pending until its result
        // arrives.
        mModule.requestSdkInit(map(), new RecordingPromise());
        // RESULT_FIRST_USER is neither OK nor cancelled, so the scan rejects with "-3" and the
        // scan-failure message.
        shadowOf(mAct).receiveResult(started(QRScanActivity.class), Activity.RESULT_FIRST_USER, null);
        assertEquals("-3", scan.getCode());
        assertEquals("扫码失败，请稍后再试", scan.getMessage());

        // Backing out of the picker or the calendar brings no data
        RecordingPromise picker = new RecordingPromise();
        mModule.requestImagePicker(map(), picker);
        // Leaving the picker with back brings no data, which rejects with "-3".
        run(ImageGridActivity.class, Activity::onBackPressed);
        assertEquals("-3", picker.getCode());
        RecordingPromise date = new RecordingPromise();
        mModule.selectDate(map(), date);
        run(CalendarListActivity.class, calendar -> calendar.findViewById(R.id.calendar_back).performClick());
        assertEquals("-3", date.getCode());
    }

    @Test
    public void readableMapToStringTakesStringValuesOnly() {
        // Gives a JSON object of the map's entries only while every value is a string. One Integer
        // value (n) makes it return null, and so does a null map.
        assertEquals("{\"a\":\"1\",\"b\":\"x\"}", CommonUtil.readableMapToString(map("a", "1", "b", "x")));
        assertNull(CommonUtil.readableMapToString(map("a", "1", "n", 2)));
        assertNull(CommonUtil.readableMapToString(null));
    }
}
