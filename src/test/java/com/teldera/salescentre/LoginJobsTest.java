/*
 * Drives the app's login flows under Robolectric against a local API server built from a JSON
 * seed, one scenario per test. Activities are started through a helper that records their
 * controllers so tearDown can wind each down, and every interaction is followed by idling the
 * paused main looper so posted work runs before the assertions. Answers that arrive on other
 * threads are awaited with waitFor, which polls a condition while idling. A test that needs a
 * different answer either rewrites the seed text into a temporary file and restarts the server, or
 * points the base URL setting at a MockWebServer. Server-side state is read back through the
 * server's lastSmsCode or by reflecting on its seed object.
 */
package com.teldera.salescentre;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldera.apistub.SalesApiServer;
import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.login.view.AccountLoginFragment;
import com.teldera.salescentre.setting.SettingActivity;
import com.teldera.salescentre.setting.view.SelectMallOrStoreFragment;
import com.teldera.salescentre.setting.view.SetProfilePhotoFragment;
import com.teldera.salescentre.utils.AppSPUtil;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.teldera.salescentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2–J6, J20, J21: contract, SMS and password login, after-login routing, version check, alerts, push id. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The Robolectric application; tests register a browser-like activity on its package manager
     * shadow so that ACTION_VIEW intents have a handler.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private SalesApiServer mServer;
    /**
     * Holds the controllers from start and from the tests that build activities themselves, so
     * tearDown can take each through pause, stop and destroy.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        // LoginManager is a process singleton: start each test with a fresh one (no request in flight).
        ReflectionHelpers.setStaticField(LoginManager.class, "mInstance", null);
        // startServer also writes the base URL system properties, so the app's requests in this
        // test go to this server.
        mServer = AppTestSupport.startServer(AppTestSupport.SEED);
    }

    @After
    public void tearDown() {
        // Pause, stop, destroy is the lifecycle order the controller expects for a resumed
        // activity.
        for (ActivityController<?> c : mControllers) {
            c.pause().stop().destroy();
        }
        // The server is stopped only after the activities are down, so nothing they still send
        // goes to a closed port during teardown.
        mServer.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its first dialogs and
        // requests have already been posted.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mControllers.add(c);
        return c.get();
    }

    // The login screen as opened from the splash, its contract accepted.
    private LoginActivity openLogin() {
        // Clicks the positive button of whatever dialog was shown last, which is the contract
        // dialog on a fresh start as contractDialogMustBeAccepted shows; accepting it stores the
        // agreement.
        LoginActivity login = start(LoginActivity.class,
                new Intent(mApp, LoginActivity.class).putExtra("from_splash", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_positive_text).performClick();
        idle();
        return login;
    }

    private static void idle() {
        // Runs only what is due now on the paused looper without moving the clock; timed posts
        // such as a countdown need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // The idle lets text watchers' posted work run; on the code page a complete code alone
        // submits the login, as the tests below rely on.
        idle();
    }

    // Mobile login up to the code page; gives the code the server sent.
    private String requestCode(LoginActivity login, String mobile) {
        type(login, R.id.login_mobile, mobile);
        click(login, R.id.login_mobile_next);
        TextView shown = login.findViewById(R.id.login_code_mobile);
        // The code page showing this mobile means the server has answered the code request, so
        // lastSmsCode then holds the code it generated.
        waitFor(() -> mobile.equals(shown.getText().toString()));
        return mServer.lastSmsCode(mobile);
    }

    private static Intent nextStarted(Activity a, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call gives
        // the next one or null.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private File seed(String from, String to) throws Exception {
        // Reads the whole seed and replaces every occurrence of the literal text; if the text is
        // absent the copy is unchanged and the server answers as by default. Example:
        // "\"force_update\": 0" becomes "\"force_update\": 1".
        String text = new String(Files.readAllBytes(AppTestSupport.SEED.toPath()), StandardCharsets.UTF_8);
        File file = File.createTempFile("seed", ".json");
        // Temporary seed copies are removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void restartServer(File seed) {
        mServer.stop();
        // startServer picks a free port again and rewrites the URL properties, so the app follows
        // the new server.
        mServer = AppTestSupport.startServer(seed);
    }

    @Test
    public void contractDialogMustBeAccepted() {
        // Built without the from_splash extra, unlike openLogin, and without accepting the
        // contract.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        mControllers.add(c);
        LoginActivity login = c.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside touch cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());

        // Declining sends the app to the background; back in the foreground the dialog is there again.
        dialog.findViewById(R.id.update_negative_text).performClick();
        // Declining moves the task to the back instead of finishing; pause then resume stands for
        // coming back to the foreground.
        assertTrue(shadowOf(login).isTaskMovedToBack());
        c.pause().resume();
        assertTrue(dialog.isShowing());

        // The links open in a browser.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // With no activity that matches an https VIEW intent, starting the link could fail or be
        // skipped, and the assertions below would see no intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(browser, filter);
        click(login, R.id.privacy_layout);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/privacy"));
        click(login, R.id.contract_layout);
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().endsWith("/contract"));

        dialog.findViewById(R.id.update_positive_text).performClick();
        assertFalse(dialog.isShowing());
        // The agreement is stored as 1, and the next resume no longer shows the dialog.
        assertEquals(1, AppSPUtil.getContractAgreement(mApp));
        c.pause().resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mobileLoginWithSmsCodeThenPickMall() {
        LoginActivity login = openLogin();
        String code = requestCode(login, "13800000002");

        // Countdown, then resend sends a new code.
        TextView time = login.findViewById(R.id.tv_time);
        // Moving the clock by two seconds lets the countdown tick; from sixty seconds the text
        // then shows a value in the fifties, which the prefix check accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(time.getText().toString().startsWith("重新发送(5"));
        // Sixty more seconds takes the countdown past its end, so the resend control is enabled
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(time.isEnabled());
        click(login, R.id.tv_time);
        // Waits until the control is disabled again and the server holds a new code, which shows a
        // second code was really sent.
        waitFor(() -> !time.isEnabled() && !code.equals(mServer.lastSmsCode("13800000002")));
        String resent = mServer.lastSmsCode("13800000002");

        // A wrong code: the server's message, still on the login screen.
        type(login, R.id.login_code, resent.equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login leaves no user in the application.
        assertNull(SalesApplication.getInstance().getUserInfo());

        // Three malls: the selection screen, then Home with the chosen one current.
        type(login, R.id.login_code, resent);
        // This mobile's account has three malls in the seed, so login stops on the selection
        // fragment instead of going to Home.
        waitFor(() -> login.getCurrentFragment() instanceof SelectMallOrStoreFragment);
        assertEquals("李强", SalesApplication.getInstance().getUserInfo().userName);
        // Position 1 is the second row of the list, whose mall id is checked as 202 below.
        pick(login, 1);
        assertTrue(login.isFinishing());
        assertTrue(nextStarted(login, HomeActivity.class).getStringExtra("mall_or_store").contains("锦绣天地广场"));
        assertEquals("202", SalesApplication.getInstance().getMallOrStore().mallId);
    }

    @Test
    public void accountLoginWithPassword() {
        LoginActivity login = openLogin();
        click(login, R.id.login_mobile_to_account);
        assertTrue(login.getCurrentFragment() instanceof AccountLoginFragment);

        // Empty fields: a toast each, nothing sent.
        click(login, R.id.login_account_next);
        assertEquals(mApp.getString(R.string.text_input_account), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "13800000001");
        click(login, R.id.login_account_next);
        assertEquals(mApp.getString(R.string.text_input_password), ShadowToast.getTextOfLatestToast());
        // No loading state means neither click sent a request.
        assertFalse(LoginManager.getInstance().getLoading());

        // Show / hide the password.
        EditText password = login.findViewById(R.id.login_account_password);
        click(login, R.id.login_account_password_toggle);
        // Masking with TYPE_MASK_VARIATION drops the class bits so only the variation is compared.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
        click(login, R.id.login_account_password_toggle);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);

        // One mall: straight to Home, once (the mobile login screen below does not pass it on too).
        type(login, R.id.login_account_password, "wang1234");
        click(login, R.id.login_account_next);
        waitFor(login::isFinishing);
        nextStarted(login, HomeActivity.class);
        // Null here proves Home was started once only.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("201", SalesApplication.getInstance().getMallOrStore().mallId);
    }

    @Test
    public void unreadableUserInfoFailsTheLogin() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.login_mobile_to_account);
        MockWebServer api = new MockWebServer();
        QueueDispatcher answers = new QueueDispatcher();
        // Fail-fast on an empty queue answers every request with this body; userInfo is a string
        // instead of an object, so the user cannot be read.
        answers.setFailFast(new MockResponse().setBody("{\"code\":200,\"data\":{\"userInfo\":\"-\"}}"));
        api.setDispatcher(answers);
        api.start();
        // Changing the property after the login screen is open directs the next request here
        // instead of the seeded server.
        System.setProperty(URL.BASE_URL_SETTING, "http://" + api.getHostName() + ":" + api.getPort());
        type(login, R.id.login_account, "13800000001");
        type(login, R.id.login_account_password, "wang1234");
        click(login, R.id.login_account_next);
        // The manager clears its loading flag once the request has ended, failed or not; the mock
        // server is shut only after that.
        waitFor(() -> !LoginManager.getInstance().getLoading());
        api.shutdown();
        // A failed parse must hide the progress, keep the login screen and store no user.
        assertEquals(View.GONE, ((AccountLoginFragment) login.getCurrentFragment()).mProgressLayout.getVisibility());
        assertFalse(login.isFinishing());
        assertNull(SharedPreferencesUtil.getUserInfo(mApp));
    }

    private static void pick(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // Without a window the list has no size; measuring and laying it out at 1000 by 2000
        // creates its view holders, so the lookup below does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void userWithoutPasswordSetsItUp() {
        LoginActivity login = openLogin();
        String code = requestCode(login, "13800000004");
        type(login, R.id.login_code, code);
        // This seeded user has no password, so the login finishes into SettingActivity instead of
        // Home.
        waitFor(login::isFinishing);
        SettingActivity setting = start(SettingActivity.class, nextStarted(login, SettingActivity.class));

        type(setting, R.id.set_password_input, "Zhao1234");
        click(setting, R.id.set_password_display);
        // The whole input type is compared, class and variation together, after the display
        // toggle.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) setting.findViewById(R.id.set_password_input)).getInputType());
        click(setting, R.id.set_profile_password_next);
        waitFor(() -> setting.getCurrentFragment() instanceof SetProfilePhotoFragment);
        assertTrue(((TextView) setting.findViewById(R.id.set_profile_photo_title)).getText().toString().contains("赵敏"));
        // Moving on with no avatar still leads to the selection fragment.
        click(setting, R.id.set_profile_photo_next); // no avatar
        assertTrue(setting.getCurrentFragment() instanceof SelectMallOrStoreFragment);
        pick(setting, 1);
        assertTrue(setting.isFinishing());
        nextStarted(setting, HomeActivity.class);
        assertEquals("203", SalesApplication.getInstance().getMallOrStore().mallId);

        // The new password logs in.
        SalesApplication.getInstance().clearUserInfo();
        // Clearing the user first means the wait below only ends when the login with the new
        // password stores a user again.
        LoginManager.getInstance().login("13800000004", "Zhao1234", "1");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
        assertEquals(1, SalesApplication.getInstance().getUserInfo().hasPassword);
    }

    private String storedEnvTag() {
        // The env tag is kept under "env_tag" in the "app_preferences" file.
        return mApp.getSharedPreferences("app_preferences", 0).getString("env_tag", null);
    }

    private void forgetEnvTag() {
        mApp.getSharedPreferences("app_preferences", 0).edit().remove("env_tag").commit();
    }

    @Test
    public void versionCheckShowsUpdateDialogs() throws Exception {
        // The agreement is set beforehand so no contract dialog shows; the latest dialog is then
        // the update dialog.
        AppSPUtil.setContractAgreement(mApp);
        SalesApplication.getInstance().getEnvTag();
        // getEnvTag loads the tag into memory, and removing it from preferences makes its
        // reappearance mark that the version check answered.
        forgetEnvTag(); // kept in memory for the requests; only the check's answer stores it again
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        mControllers.add(c);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("i", storedEnvTag());
        Dialog suggested = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, suggested.findViewById(R.id.update_negative_text).getVisibility());
        // The suggested update is cancelable, so a back key press dismisses it.
        suggested.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(suggested.isShowing());

        // 立即更新 opens the download in an app that handles it, and closes the suggestion.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // Shown again only to press its positive button, which starts the download and closes the
        // dialog.
        suggested.show();
        suggested.findViewById(R.id.update_positive_text).performClick();
        assertFalse(suggested.isShowing());
        // The download intent is recorded on the application shadow, not on the activity.
        Intent download = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(mServer.getUrl() + "/files/salescentre-1.3.3.apk", download.getDataString());

        // Suggested once per process: the next check shows nothing.
        forgetEnvTag();
        // Restarting the activity runs the check again; once the tag is stored the check has
        // answered, and the latest dialog still being the old one shows nothing new was offered.
        c.stop().start();
        waitFor(() -> storedEnvTag() != null);
        assertEquals(suggested, ShadowDialog.getLatestDialog());

        // Forced: no cancel, back does nothing.
        restartServer(seed("\"force_update\": 0", "\"force_update\": 1"));
        c.stop().start();
        // Waits for any dialog other than the suggested one, which is the forced update dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != suggested);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.update_negative_text).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.findViewById(R.id.update_positive_text).performClick();
        // Neither back nor the positive button dismisses it, yet the download intent is still
        // started.
        assertTrue(forced.isShowing());
        assertEquals(mServer.getUrl() + "/files/salescentre-1.3.3.apk",
                shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    // The token / upgrading alert on show (an update dialog may show beside it).
    private static AlertDialog alertShown() {
        // Returns the first showing AlertDialog among all shown dialogs, or null, so an update
        // dialog shown beside it does not hide it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void tokenInvalidAndUpgradingAlerts() throws Exception {
        // A stored user whose token the server does not accept; opening Home with it is expected
        // to bring up the alert and clear the user.
        SharedPreferencesUtil.saveUserInfo(mApp,
                "{\"id\":\"1001\",\"user_type\":1,\"user_name\":\"王芳\",\"token\":\"stale\"}");
        SharedPreferencesUtil.updateCurrentMallOrStore(mApp,
                "{\"id\":\"201\",\"name\":\"星河购物中心\",\"type\":\"1\",\"mall_id\":\"201\"}");
        start(HomeActivity.class, new Intent(mApp, HomeActivity.class));
        waitFor(() -> alertShown() != null);
        AlertDialog alert = alertShown();
        assertNull(SalesApplication.getInstance().getUserInfo());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(alert.isShowing());
        // Confirming the alert closes it and starts LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // With the seed's upgrading flag on, the login screen shows an alert with the server's
        // message.
        restartServer(seed("\"upgrading\": false", "\"upgrading\": true"));
        AppSPUtil.setContractAgreement(mApp);
        start(LoginActivity.class, new Intent(mApp, LoginActivity.class));
        waitFor(() -> alertShown() != null);
        AlertDialog upgrading = alertShown();
        assertEquals("系统升级中，请稍后再试",
                ((TextView) upgrading.findViewById(android.R.id.message)).getText().toString());
        upgrading.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming it starts an intent with the home category, leaving the app for the launcher.
        assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void pushIdSavedForStoredUser() throws Exception {
        // A user logged in on an earlier run: the token the server gave, kept in preferences.
        String result = HttpUtils.getInstance().postSyncRequest(new HttpRequest.Builder()
                .url(URL.getUrl("/sale-api/site/login")).addParam("mobile", "13800000001").addParam("type", "1")
                .addParam("code", CommonUtil.getMD5("wang1234PASSWORD_SALT_PLACEHOLDER")).build()).getResult();
        // Logs in synchronously against the seeded server and stores the userInfo object it
        // returns, so the app finds a user with a valid token.
        SharedPreferencesUtil.saveUserInfo(mApp,
                new JSONObject(result).getJSONObject("data").getJSONObject("userInfo").toString());

        // Registration (pending since the start) answers: the device id reaches the server.
        String deviceId = SalesApplication.getInstance().getChannelId();
        // Polls until the seeded user's record on the server holds this device's channel id.
        waitFor(() -> deviceId.equals(serverChannelId("13800000001")));
        assertTrue(SalesApplication.getInstance().checkLoginStatus());
    }

    /**
     * Reads the server's private seed object by reflection; returns null until a user with this
     * mobile has a channel_id, which keeps waitFor polling.
     */
    private String serverChannelId(String mobile) throws Exception {
        Field seed = SalesApiServer.class.getDeclaredField("mSeed");
        seed.setAccessible(true);
        // Holds the server's monitor while the users array is walked.
        synchronized (mServer) {
            for (JsonElement e : ((JsonObject) seed.get(mServer)).getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user.get("mobile").getAsString().equals(mobile) && user.has("channel_id")) {
                    return user.get("channel_id").getAsString();
                }
            }
        }
        return null;
    }
}
