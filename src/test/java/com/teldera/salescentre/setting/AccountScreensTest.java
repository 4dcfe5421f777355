/*
 * Drives the account screens that CommonActivity hosts through Robolectric, against a
 * SalesApiServer started from the seed before each test and stopped after it. Each test logs in
 * through LoginManager and waits for the stored user info. It then reaches CommonActivity either
 * through HomeActivity's settings tab, following the intent the tapped item starts (open), or by
 * launching it straight at the security screen (openSecurity). Fragments are read back through
 * current(), and clicks go through click(); both idle the main looper so pending work is applied.
 * mHome and mCommon hold the controllers that tearDown destroys.
 */
package com.teldera.salescentre.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.teldera.apistub.SalesApiServer;
import com.teldera.salescentre.AppTestSupport;
import com.teldera.salescentre.CommonActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.rn.RNActivity;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.setting.view.AccountSecurityFragment;
import com.teldera.salescentre.setting.view.ChangeNameFragment;
import com.teldera.salescentre.setting.view.ChangePasswordFragment;
import com.teldera.salescentre.setting.view.InputMobileFragment;
import com.teldera.salescentre.setting.view.MessageNotificationFragment;
import com.teldera.salescentre.setting.view.SMSVerifyFragment;
import com.teldera.salescentre.setting.view.UserSettingFragment;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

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

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Scanner;

import static com.teldera.salescentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14–J19: the account screens CommonActivity hosts, opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Started fresh from the shared seed before each test, so names, passwords and push values
     * changed by one test do not carry into the next; lastSmsCode reads back the codes it sent.
     */
    private SalesApiServer mServer;
    /**
     * Stays null in tests that use openSecurity, and tearDown skips a null controller.
     */
    private ActivityController<HomeActivity> mHome;
    /**
     * Set by open and openSecurity; current() reads its fragment, so one of them must run before
     * current() is called.
     */
    private ActivityController<CommonActivity> mCommon;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer(AppTestSupport.SEED);
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncing (a static flag) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
        // Torn down in reverse of start order, the CommonActivity started from Home first.
        if (mCommon != null) {
            mCommon.pause().stop().destroy();
        }
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
        mServer.stop();
    }

    /** Logs in, opens Home on the settings tab in the given mall and taps the item. */
    private CommonActivity open(String mobile, String password, String mallId, int itemId) {
        // Login completes asynchronously, so the wait that follows is what makes the user info
        // available before any screen is built.
        LoginManager.getInstance().login(mobile, password, "1");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
        // Stores the current mall as JSON, with mallId in both id and mall_id, before HomeActivity
        // is set up so the mall is already stored when Home starts.
        SharedPreferencesUtil.updateCurrentMallOrStore(RuntimeEnvironment.getApplication(),
                "{\"id\":\"" + mallId + "\",\"name\":\"商场\",\"type\":\"1\",\"mall_id\":\"" + mallId + "\"}");
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        click(mHome.get().findViewById(R.id.tab_user_setting_layout));
        // Waits for the stored user roles as well as the tab's view, so the item is tapped only
        // after that data has arrived.
        waitFor(() -> tab() != null && tab().getView() != null
                && SharedPreferencesUtil.getUserRoles(RuntimeEnvironment.getApplication()) != null);
        click(tab().getView().findViewById(itemId));
        // The tap only records an intent on Home's shadow; CommonActivity exists only once it is
        // built here from that intent, with the extras the tab put in it.
        mCommon = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(mHome.get()).getNextStartedActivity()).setup();
        return mCommon.get();
    }

    /** Logs in and opens account security directly (activity_from 2). */
    private CommonActivity openSecurity(String mobile, String password) {
        LoginManager.getInstance().login(mobile, password, "1");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
        // No HomeActivity is made on this path, so mHome stays null and tests using it cannot read
        // the settings tab.
        mCommon = Robolectric.buildActivity(CommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("activity_from", 2))
                .setup();
        return mCommon.get();
    }

    /**
     * Looks the tab up by tag on every call and returns null until Home has added it, which the
     * null checks in open's wait rely on.
     */
    private UserSettingFragment tab() {
        return (UserSettingFragment) mHome.get().getSupportFragmentManager().findFragmentByTag("UserSettingFragment");
    }

    /** Clicks and idles, so ButterKnife's debouncing lets the next click through. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unchecked cast whose type comes from the assignment target, so ChangeNameFragment name =
     * current() throws ClassCastException at the caller if another fragment is showing.
     */
    @SuppressWarnings("unchecked")
    private <T> T current() {
        // Idling first applies pending fragment transactions, so the fragment returned is the one
        // the last action switched to.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) mCommon.get().getCurrentFragment();
    }

    /** Sends the code to the number from the mobile step and enters it on the verify step. */
    private void sendAndEnterCode(InputMobileFragment input, boolean wrongFirst) {
        click(input.mSubmitTxt);
        // The switch to the verify step follows the server reply, so it needs waitFor rather than
        // one idle.
        waitFor(() -> mCommon.get().getCurrentFragment() instanceof SMSVerifyFragment);
        SMSVerifyFragment verify = current();
        // The code is looked up by the number the verify step shows, so a wrong number passed from
        // the mobile step yields no code and fails here.
        String code = mServer.lastSmsCode(verify.mMobileTxt.getText().toString());
        if (wrongFirst) {
            // Makes a wrong code by changing only the sixth digit d to (d + 1) mod 10, e.g. 123459
            // becomes 123450; it needs the code to have at least six characters.
            verify.mCodeInput.setText(code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
            click(verify.mSubmitTxt);
            waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
            // A rejected code must leave the verify step on screen, so the correct code is entered
            // into the same fragment next.
            assertTrue(current() instanceof SMSVerifyFragment);
        }
        verify.mCodeInput.setText(code);
        click(verify.mSubmitTxt);
    }

    @Test
    public void changeNameReloadsTabAndCloses() {
        // The name item opens CommonActivity on ChangeNameFragment, prefilled with the logged-in
        // user's name.
        CommonActivity activity = open("13800000001", "wang1234", "201", R.id.user_setting_name);
        ChangeNameFragment name = current();
        // The submit control is the title bar's right text, found on the activity rather than in
        // the fragment.
        TextView submit = activity.findViewById(R.id.common_title_right_text);
        assertEquals("王芳", name.mNameInput.getText().toString());
        // Empty input must disable submit; any non-empty name enables it again.
        name.mNameInput.setText("");
        assertFalse(submit.isEnabled());
        name.mNameInput.setText("王小芳");
        assertTrue(submit.isEnabled());
        click(submit);
        // Success both finishes CommonActivity and refreshes the name shown on the tab in Home,
        // which stays alive behind it.
        waitFor(() -> activity.isFinishing() && "王小芳".equals(tab().mNameText.getText().toString()));
    }

    @Test
    public void wechatWorkUnboundScansThenOpensModule() {
        CommonActivity activity = open("13800000001", "wang1234", "201", R.id.user_setting_account_security);
        AccountSecurityFragment security = current();
        // The number is shown masked, keeping the first three and last four digits.
        assertEquals("138****0001", security.mMobileText.getText().toString());
        assertEquals(View.VISIBLE, security.mWechatLayout.getVisibility());
        click(security.mWechatLayout);
        // For this account the tap starts a QR scan for a result instead of opening the module.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan is started with source_type 3; the assertion fixes that value.
        assertEquals(3, scan.getIntExtra("source_type", 0));
        // Answers the scan as if the scanner returned; its value must then be carried into the
        // localModule JSON of the RNActivity intent.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("value", "WW-42"));
        Intent rn = shadowOf(activity).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), rn.getComponent().getClassName());
        assertTrue(rn.getStringExtra("localModule").contains("\"app_work_wechat\""));
        assertTrue(rn.getStringExtra("localModule").contains("WW-42"));
    }

    @Test
    public void securityLoadsAgainWhenShownAfterALoadEndedRemoved() {
        CommonActivity activity = openSecurity("13800000001", "wang1234");
        AccountSecurityFragment security = current();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detach and attach drive the fragment's view lifecycle without replacing it, so the same
        // instance and its fields are checked throughout.
        fm.beginTransaction().detach(security).commitNow();
        // shown, the screen starts a load that ends while it is removed again
        fm.beginTransaction().attach(security).commitNow();
        fm.beginTransaction().detach(security).commitNow();
        // Lets the load started by the attach above finish while the view is detached, so its
        // result arrives when nothing is shown.
        AppTestSupport.waitForRequests();
        // the stored copy is older than the server's
        UserInfo stored = SalesApplication.getInstance().getUserInfo();
        // Changes the stored number, so the final wait fails if the screen shows the stored copy
        // instead of loading again.
        stored.mobileStr = "138****0000";
        SharedPreferencesUtil.saveUserInfo(activity, stored.toJsonStr());
        fm.beginTransaction().attach(security).commitNow();
        waitFor(() -> "138****0001".equals(security.mMobileText.getText().toString()));
    }

    @Test
    public void wechatWorkBoundOpensModule() {
        // For this second account the tap opens the module directly, with no scan step.
        CommonActivity activity = openSecurity("13800000002", "li123456");
        click(((AccountSecurityFragment) current()).mWechatLayout);
        Intent rn = shadowOf(activity).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), rn.getComponent().getClassName());
        assertTrue(rn.getStringExtra("localModule").contains("\"app_work_wechat\""));
    }

    @Test
    public void changePasswordBySms() {
        CommonActivity activity = open("13800000001", "wang1234", "201", R.id.user_setting_account_security);
        // The password item is found through the activity because the security fragment's view
        // sits inside it.
        click(activity.findViewById(R.id.user_setting_password));
        InputMobileFragment input = current();
        // The mobile step is prefilled with the logged-in user's full number.
        assertEquals("13800000001", input.mMobileInput.getText().toString());
        sendAndEnterCode(input, false);
        ChangePasswordFragment password = current();
        // The test expects the length error here although the text is six characters counting the
        // trailing space.
        password.mNewInput.setText("abcde ");
        click(password.mSubmitTxt);
        assertEquals(activity.getString(R.string.password_length_error_tips), ShadowToast.getTextOfLatestToast());
        password.mNewInput.setText("wang5678");
        // Toggling display must switch the input to exactly this visible-password type
        // combination.
        click(activity.findViewById(R.id.change_password_input_display));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.mNewInput.getInputType());
        click(password.mSubmitTxt);
        // Success returns to the security screen inside the same activity rather than finishing
        // it.
        waitFor(() -> activity.getCurrentFragment() instanceof AccountSecurityFragment);

        // Clearing the session and logging in with the new password proves the server stored it;
        // the wait times out if that login fails.
        SalesApplication.getInstance().clearUserInfo();
        LoginManager.getInstance().login("13800000001", "wang5678", "1");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
    }

    @Test
    public void changeMobileBySms() {
        CommonActivity activity = open("13800000001", "wang1234", "201", R.id.user_setting_account_security);
        click(activity.findViewById(R.id.user_setting_mobile));
        InputMobileFragment old = current();
        assertEquals("13800000001", old.mMobileInput.getText().toString());
        // The wrong code is tried first here, so the rejected-code path is covered on the old
        // number.
        sendAndEnterCode(old, true);
        // Verifying the old number leads to a second mobile step for the new one.
        waitFor(() -> activity.getCurrentFragment() instanceof InputMobileFragment);
        InputMobileFragment fresh = current();
        fresh.mMobileInput.setText("13900000009");
        sendAndEnterCode(fresh, false);
        // Waits for both the screen change and the masked new number, since the number updates
        // only after the server accepts the change.
        waitFor(() -> activity.getCurrentFragment() instanceof AccountSecurityFragment
                && "139****0009".equals(((AccountSecurityFragment) current()).mMobileText.getText().toString()));
    }

    @Test
    public void notificationSwitchIsSaved() {
        open("13800000001", "wang1234", "201", R.id.user_setting_message_notification);
        MessageNotificationFragment settings = current();
        RecyclerView list = settings.mListView;
        // Twelve rows include title rows; waiting for a holder at position 6 makes sure that row
        // is laid out before it is read.
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.findViewHolderForAdapterPosition(6) != null);
        View title = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("订单通知", ((TextView) title.findViewById(R.id.notification_name)).getText().toString());
        // Title rows have no switch, which separates them from setting rows.
        assertNull(title.findViewById(R.id.notification_switch));
        View row = list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("顾客留言等待回复", ((TextView) row.findViewById(R.id.notification_name)).getText().toString());
        SwitchCompat toggle = row.findViewById(R.id.notification_switch);
        assertFalse(toggle.isChecked());
        click(toggle);
        // Checks the value the server stored, not only the UI.
        waitFor(() -> serverValue("record_reply") == 1);
        // The holder is looked up again instead of reusing toggle, since the row may have been
        // rebound after the save.
        waitFor(() -> ((SwitchCompat) list.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.notification_switch)).isChecked());
    }

    /** The value of a push setting as the API stand-in holds it. */
    private int serverValue(String id) throws Exception {
        // Reads the push settings with the logged-in user's token and returns the value of the row
        // whose id matches, or -1 when none does, which the caller's wait treats as not yet saved.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(mServer.getUrl() + "/i/setting/push-info")
                .openConnection();
        c.setRequestProperty("Authorization", "Bearer " + SalesApplication.getInstance().getUserInfo().token);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            JSONArray rows = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < rows.length(); i++) {
                if (id.equals(rows.getJSONObject(i).getString("id"))) {
                    return rows.getJSONObject(i).getInt("value");
                }
            }
        }
        return -1;
    }

    @Test
    public void roleInfoListsStoredRoles() {
        // Uses the second account and another mall; the role list comes from the roles stored at
        // login.
        CommonActivity activity = open("13800000002", "li123456", "202", R.id.user_setting_role_info);
        RecyclerView list = activity.findViewById(R.id.role_list);
        // getChildCount counts laid-out rows, not adapter items, so this also waits for layout.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("招商主管", ((TextView) list.getChildAt(0).findViewById(R.id.role_name)).getText().toString());
        assertEquals("锦绣天地广场",
                ((TextView) list.getChildAt(0).findViewById(R.id.role_mall_name)).getText().toString());
    }

    @Test
    public void submitEnabledOnlyWithInput() {
        CommonActivity activity = openSecurity("13800000001", "wang1234");
        // openFragment pushes each screen directly, skipping the SMS flow, so each enable rule is
        // tested alone.
        activity.openFragment(InputMobileFragment.newInstance(3));
        InputMobileFragment input = current();
        assertFalse(input.mSubmitTxt.isEnabled());
        input.mMobileInput.setText("1");
        assertTrue(input.mSubmitTxt.isEnabled());
        input.mMobileInput.setText("");
        assertFalse(input.mSubmitTxt.isEnabled());

        activity.openFragment(SMSVerifyFragment.newInstance("13800000001", 1));
        SMSVerifyFragment verify = current();
        // Five digits keep submit disabled; six enable it.
        verify.mCodeInput.setText("12345");
        assertFalse(verify.mSubmitTxt.isEnabled());
        verify.mCodeInput.setText("123456");
        assertTrue(verify.mSubmitTxt.isEnabled());

        activity.openFragment(ChangePasswordFragment.newInstance("123456"));
        ChangePasswordFragment password = current();
        // Five characters keep submit disabled; six enable it.
        password.mNewInput.setText("abcde");
        assertFalse(password.mSubmitTxt.isEnabled());
        password.mNewInput.setText("abcdef");
        assertTrue(password.mSubmitTxt.isEnabled());
    }

    @Test
    public void backOnChangePasswordAsksFirst() {
        CommonActivity activity = openSecurity("13800000001", "wang1234");
        // Two screens are pushed so back has a previous screen to return to.
        activity.openFragment(SMSVerifyFragment.newInstance("13800000001", 1));
        activity.openFragment(ChangePasswordFragment.newInstance("123456"));
        assertTrue(current() instanceof ChangePasswordFragment);
        activity.onBackPressed();
        // The negative button keeps the password screen, and a second back press asks again.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(current() instanceof ChangePasswordFragment);
        activity.onBackPressed();
        // Confirming lets back pop to the verify step below.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(current() instanceof SMSVerifyFragment);
    }

    @Test
    public void smsCountdownThenResend() {
        CommonActivity activity = openSecurity("13800000001", "wang1234");
        activity.openFragment(SMSVerifyFragment.newInstance("13800000001", 1));
        SMSVerifyFragment verify = current();
        assertFalse(verify.mCountDownTxt.isEnabled());
        // Advances the main looper's clock by 60 seconds, enough to run the whole countdown, which
        // re-enables the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(verify.mCountDownTxt.isEnabled());
        // Opening the verify screen through openFragment records no code, so any code seen later
        // comes from the resend.
        assertNull(mServer.lastSmsCode("13800000001"));
        click(verify.mCountDownTxt);
        // A resend records a new code and restarts the countdown, disabling the text again.
        waitFor(() -> mServer.lastSmsCode("13800000001") != null && !verify.mCountDownTxt.isEnabled());
    }
}
