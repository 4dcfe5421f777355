/*
 * Tests HomeActivity's settings tab, logout and avatar upload against a SalesApiServer started
 * from the seed before each test. openSettingsTab logs in, stores a current mall, builds Home and
 * switches to the tab, returning the fragment once it can be found by tag. apiCode and readAll
 * call the server directly over HttpURLConnection to check effects on the server side, such as a
 * token that stops being accepted after logout. pickPicture answers the image picker with a small
 * temporary file, so the upload runs without a gallery.
 */
package com.teldera.salescentre.setting;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldera.apistub.SalesApiServer;
import com.teldera.imagepicker.bean.ImageItem;
import com.teldera.imagepicker.ui.ImageGridActivity;
import com.teldera.network.HttpUtils;
import com.teldera.salescentre.AppTestSupport;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.setting.view.SetPasswordFragment;
import com.teldera.salescentre.setting.view.SetProfilePhotoFragment;
import com.teldera.salescentre.setting.view.UserSettingFragment;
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

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.teldera.salescentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J12, J13: the settings tab of Home (user, version, notification item, logout, avatar). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Replaced in notificationItemHiddenWithoutServerSettings by a server started from a changed
     * seed; tearDown stops whichever one is current.
     */
    private SalesApiServer mServer;
    private ActivityController<HomeActivity> mHome;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer(AppTestSupport.SEED);
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncing (a static flag) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
        mServer.stop();
    }

    private UserSettingFragment openSettingsTab() {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().login("13800000001", "wang1234", "1");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
        // Stored before HomeActivity is set up, so the mall is in place when Home starts.
        SharedPreferencesUtil.updateCurrentMallOrStore(app,
                "{\"id\":\"201\",\"name\":\"星河购物中心\",\"type\":\"1\",\"mall_id\":\"201\"}");
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        // Clicks without idling; the wait that follows covers the tab being added.
        mHome.get().findViewById(R.id.tab_user_setting_layout).performClick();
        waitFor(() -> mHome.get().getSupportFragmentManager().findFragmentByTag("UserSettingFragment") != null);
        return (UserSettingFragment) mHome.get().getSupportFragmentManager().findFragmentByTag("UserSettingFragment");
    }

    @Test
    public void settingsTabShowsUserAndLogsOut() throws Exception {
        UserSettingFragment tab = openSettingsTab();
        // Both the notification item and the stored roles appear after asynchronous loads, so both
        // are awaited before the tab is read.
        waitFor(() -> tab.mNotificationItem.getVisibility() == View.VISIBLE
                && SharedPreferencesUtil.getUserRoles(tab.getContext()) != null);
        assertEquals("王芳", tab.mNameText.getText().toString());
        assertEquals("版本 1.3.2 (25)", tab.mVersion.getText().toString());
        assertEquals(View.VISIBLE, tab.mNotificationItemDivider.getVisibility());
        // Kept before logout clears the user info, to check afterwards that the server no longer
        // accepts it.
        String token = SalesApplication.getInstance().getUserInfo().token;

        tab.getView().findViewById(R.id.user_setting_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming logout must clear the session, start LoginActivity, drop the Authorization
        // header and remove the stored roles.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SalesApplication.getInstance().getUserInfo() == null);
        Intent next = shadowOf(mHome.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(HttpUtils.getInstance().getPreference().getHeaders().get("Authorization"));
        // The old token must now get 501000 from the server instead of a success code.
        assertEquals(501000, apiCode("/sale-api/user/get-base-user-info", token));
        assertNull(SharedPreferencesUtil.getUserRoles(mHome.get()));
    }

    @Test
    public void notificationItemHiddenWithoutServerSettings() throws Exception {
        // Copies the seed with push_settings set to an empty array into a temp file, so the
        // restarted server has no settings to return.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(AppTestSupport.SEED.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.add("push_settings", new JsonArray());
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The server from setUp is stopped before the replacement starts, and tearDown then stops
        // the replacement.
        mServer.stop();
        mServer = AppTestSupport.startServer(file);
        UserSettingFragment tab = openSettingsTab();
        waitFor(() -> tab.mNotificationItem.getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.mNotificationItemDivider.getVisibility());
    }

    /** The code the API stand-in answers for a call with this token and form body. */
    private int apiCode(String path, String token, String... form) throws Exception {
        // Posts to the server's /i prefix plus path with a Bearer header; an empty token sends the
        // header with nothing after Bearer.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(mServer.getUrl() + "/i" + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        // Only the first form string is written as the body; with none, the POST has no body.
        if (form.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(form[0].getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Returns the JSON reply's code field; getInputStream throws on an HTTP error status,
            // which fails the test instead of returning a code.
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getInt("code");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private void pickPicture(Fragment fragment, View avatar) throws Exception {
        avatar.performClick();
        // The click starts ImageGridActivity for a result, and the reply must match that recorded
        // intent.
        Intent picker = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        File picture = File.createTempFile("avatar", ".png");
        // Seven bytes are written, the length the avatar test later reads back from the server.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picked items go under extra_result_items with result code 1004, as the screen under
        // test reads them.
        shadowOf(fragment.getActivity()).receiveResult(picker, 1004,
                new Intent().putExtra("extra_result_items", items));
    }

    @Test
    public void avatarIsUploadedAndShown() throws Exception {
        UserSettingFragment tab = openSettingsTab();
        pickPicture(tab, tab.getView().findViewById(R.id.user_setting_avatar_layout));
        // The avatar becomes a URL under the server's /files/ path only once the upload has
        // finished and the user info has been updated.
        waitFor(() -> SalesApplication.getInstance().getUserInfo().avatar.startsWith(mServer.getUrl() + "/files/"));
        String avatar = SalesApplication.getInstance().getUserInfo().avatar;
        // the stored picture is what the server now serves
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(avatar).openConnection();
        // Matching the seven bytes written shows that the served file is the picked picture.
        assertEquals(7, readAll(c.getInputStream()).length);
    }

    @Test
    public void profilePhotoStepUploadsAvatar() throws Exception {
        // Asks the server to send an SMS code to an account signed in by code; 200 is the expected
        // reply code.
        assertEquals(200, apiCode("/sms/send-sms", "", "mobile=13800000004"));
        // Logs in with that SMS code in place of a password, with login type 2.
        LoginManager.getInstance().login("13800000004", mServer.lastSmsCode("13800000004"), "2");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null);
        // activity_from 1 opens SettingActivity on the set-password step, which leads to the
        // profile photo step.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("activity_from", 1)).setup();
        SetPasswordFragment password = (SetPasswordFragment) setting.get().getCurrentFragment();
        password.mPasswordET.setText("zhao2024");
        password.mNextBtn.performClick();
        waitFor(() -> setting.get().getCurrentFragment() instanceof SetProfilePhotoFragment);
        SetProfilePhotoFragment photo = (SetProfilePhotoFragment) setting.get().getCurrentFragment();
        pickPicture(photo, photo.mProfilePhoto);
        waitFor(() -> SalesApplication.getInstance().getUserInfo().avatar.startsWith(mServer.getUrl() + "/files/"));
        // After a successful upload the foot icon must come from the edit icon resource.
        assertEquals(R.drawable.icon_take_photo_edit, shadowOf(photo.mFootIcon.getDrawable()).getCreatedFromResId());
        // This controller is local to the test, so the test destroys it itself; tearDown handles
        // only mHome.
        setting.pause().stop().destroy();
    }

    @Test
    public void failedUploadShowsError() throws Exception {
        UserSettingFragment tab = openSettingsTab();
        // Set after the tab opens and before the picture is picked, so only the upload is pointed
        // at this path, where it fails.
        System.setProperty("upyun.api.url", mServer.getUrl() + "/upyun/other");
        pickPicture(tab, tab.getView().findViewById(R.id.user_setting_avatar_layout));
        waitFor(() -> tab.getString(R.string.upload_avatar_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload must leave the avatar empty as well as show the error toast.
        assertEquals("", SalesApplication.getInstance().getUserInfo().avatar);
    }
}
