/*
 * Shows the signed-in user's settings screen: the name and a circle-cropped avatar, the app
 * version, links to the contract and privacy pages, and entries that open sub-screens through
 * CommonActivity. The screen first shows the cached UserInfo held by SalesApplication, then asks
 * the server for fresh data, writes it to SharedPreferences and refreshes the UI. To change the
 * avatar, the user picks an image, its path goes to UserAvatarManager, and user info reloads when
 * an UpdateAvatarEvent reports success; a ChangeUserNameEvent also triggers a reload. Logout asks
 * for confirmation, calls the server, clears local account state and returns to the login page.
 */
package com.teldera.salescentre.setting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teldera.imagepicker.ImagePicker;
import com.teldera.imagepicker.bean.ImageItem;
import com.teldera.imagepicker.ui.ImageGridActivity;
import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.BaseFragment;
import com.teldera.salescentre.CommonActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.setting.UserAvatarManager;
import com.teldera.salescentre.setting.event.ChangeUserNameEvent;
import com.teldera.salescentre.setting.model.NotificationSetting;
import com.teldera.salescentre.setting.model.UpdateAvatarEvent;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by HomeActivity, because onVisible and the logout callback cast the host activity
 * to it.
 */
public class UserSettingFragment extends BaseFragment {
    /**
     * Request code that onActivityResult checks to recognise the result of the picker started by
     * toSelectImage.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 101;

    @BindView(R.id.user_setting_name_text)
    public TextView mNameText;
    @BindView(R.id.user_setting_avatar_img)
    public ImageView mAvatar;

    @BindView(R.id.user_setting_version)
    public TextView mVersion;

    @BindView(R.id.user_setting_message_notification)
    public View mNotificationItem;
    @BindView(R.id.user_setting_message_notification_divider)
    public View mNotificationItemDivider;

    /**
     * Keeps loadUserInfo to one request in flight: it is set before sending and cleared in the
     * request's onFinish.
     */
    private boolean isLoading = false;
    /**
     * Same guard for logout, so repeated taps on the confirm button send a single logout request.
     */
    private boolean isLogout = false;

    public static BaseFragment newInstance () {
        return new UserSettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registered here, before any request starts, so the @Subscribe handlers below can receive
        // avatar and name events.
        registerEventBus();

        mVersion.setText(getString(R.string.version, "1.3.2", 25));

        // Shows the cached user info at once, so the screen is filled while the fresh request on
        // the next step runs; updateUI ignores null.
        updateUI(SalesApplication.getInstance().getUserInfo());

        loadUserInfo();

        // Prepares the application's image picker for avatar use before toSelectImage can open it.
        SalesApplication.getInstance().initImagePickerForAvatar();
    }

    @OnClick({R.id.contract_layout, R.id.privacy_layout})
    public void toContractWebview(View v) {
        // The privacy row opens the privacy page; any other bound view, which here is only the
        // contract row, opens the contract page.
        String url;
        if (v.getId() == R.id.privacy_layout) {
            url = "https://www.vendor.example/site/privacy";
        } else {
            url = "https://www.vendor.example/site/contract";
        }
        Uri viewUrl = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, viewUrl);
        // Starts the browser only when some activity can handle ACTION_VIEW for the URI; otherwise
        // the tap does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onVisible() {
        // Runs on every visibility change. If the request from initView is still running, the
        // isLoading guard drops this call.
        loadUserInfo();
        loadNotificationConfig();
        ((HomeActivity) getHostActivity()).switchTab(HomeActivity.TAB_USER_SETTING);
    }

    /**
     * A null userInfo leaves the current name and avatar untouched.
     */
    private void updateUI(UserInfo userInfo) {
        if (userInfo != null) {
            mNameText.setText(userInfo.userName);

            RequestOptions options = new RequestOptions();
            // circleCrop makes the avatar round; it is applied as the default options of this
            // fragment's Glide request manager.
            options.circleCrop();
            Glide.with(this)
                    .setDefaultRequestOptions(options)
                    .load(userInfo.avatar)
                    .into(mAvatar);
        }
    }

    @OnClick({R.id.user_setting_avatar_layout
            , R.id.user_setting_name
            , R.id.user_setting_role_info
            , R.id.user_setting_account_security
            , R.id.user_setting_logout
            , R.id.user_setting_message_notification})
    public void onItemClicked(View v) {
        // Sends each bound row to its handler; any other id falls to default and is ignored.
        switch (v.getId()) {
            case R.id.user_setting_avatar_layout:
                toSelectImage();
                break;
            case R.id.user_setting_name:
                toUserNameActivity();
                break;
            case R.id.user_setting_role_info:
                toRoleInfoActivity();
                break;
            case R.id.user_setting_account_security:
                toAccountSecurityActivity();
                break;
            case R.id.user_setting_message_notification:
                toMessageNotificationSetting();
                break;
            case R.id.user_setting_logout:
                showLogoutAlert();
                break;
            default:
                break;
        }
    }

    /**
     * Each of the four navigation helpers opens CommonActivity and differs only in the
     * activity_from extra: 1 for the name, 2 for account security, 3 for notifications, 4 for role
     * info.
     */
    private void toUserNameActivity() {
        Intent intent = new Intent(getHostActivity(), CommonActivity.class);
        intent.putExtra("activity_from", 1);
        startActivity(intent);
    }

    private void toRoleInfoActivity() {
        Intent intent = new Intent(getHostActivity(), CommonActivity.class);
        intent.putExtra("activity_from", 4);
        startActivity(intent);
    }

    private void toAccountSecurityActivity() {
        Intent intent = new Intent(getHostActivity(), CommonActivity.class);
        intent.putExtra("activity_from", 2);
        startActivity(intent);
    }

    private void toMessageNotificationSetting() {
        Intent intent = new Intent(getHostActivity(), CommonActivity.class);
        intent.putExtra("activity_from", 3);
        startActivity(intent);
    }

    private void toSelectImage() {
        // The picker answers through onActivityResult with ImagePicker.RESULT_CODE_ITEMS and this
        // request code.
        startActivityForResult(new Intent(getContext(), ImageGridActivity.class), REQUEST_CODE_SELECT_IMAGE);
    }

    private void showLogoutAlert() {
        // logout runs only from the positive button; the negative button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定要退出登录？");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                (dialog, which) -> {
                    logout();
                    dialog.dismiss();
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                (dialog, which) -> {
                    dialog.dismiss();
                });

        alertDialog.show();
    }

    /**
     * Fetches base user info, current roles and data privileges from the server and stores each in
     * SharedPreferences.
     */
    private void loadUserInfo() {
        if (isLoading) return;
        isLoading = true;
        final HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url(URL.getUrl("/sale-api/user/get-base-user-info"));
        final HttpRequest request = builder.build();
        HttpUtils.getInstance().postAsyncRequest(request, new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject response, NetResponse netResponse) {
                // The callback can arrive after the fragment is detached, when its views and
                // getContext are no longer usable, so the response is dropped.
                if (!isAdded()) {
                    return;
                }
                if (isSuccess(response)) {
                    final JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // userInfo is read as a raw JSON string, so the same text can be parsed
                        // for display and stored unchanged.
                        final String userInfoJson = data.optString("userInfo");

                        final Context appContext = SalesApplication.getInstance().getApplicationContext();
                        final UserInfo userInfo = UserInfo.parse(userInfoJson);

                        // The UI is updated only when the save succeeds, so what is shown matches
                        // what is stored.
                        if (SharedPreferencesUtil.saveUserInfo(appContext, userInfoJson)) {
                            updateUI(userInfo);
                        }

                        final String currRoleData = data.optString("currRoleData");
                        final String dataPrivilege = data.optString("dataPrivilege");

                        // Roles and privileges are stored as the raw strings from the response;
                        // optString returns a default instead of null when a key is absent.
                        SharedPreferencesUtil.saveUserRoles(getContext(), currRoleData);
                        SharedPreferencesUtil.saveUserPrivileges(getContext(), dataPrivilege);
                    }
                }
            }

            @Override
            public void onFinish(NetResponse netResponse) {
                super.onFinish(netResponse);
                if (!isAdded()) {
                    return;
                }
                // Clearing the flag after success or failure lets the next visibility change or
                // event start a new request.
                isLoading = false;
            }
        });
    }

    private void logout() {
        if (isLogout) return;
        isLogout = true;
        final HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url(URL.getUrl("/site/logout"));

        // channel_id is sent only when the application has one.
        final String channelId = SalesApplication.getInstance().getChannelId();
        if (channelId != null) {
            builder.addParam("channel_id", channelId);
        }
        final HttpRequest request = builder.build();
        HttpUtils.getInstance().postAsyncRequest(request, new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject response, NetResponse netResponse) {
                // The response body is not read; all the logout work happens in onFinish.
                if (!isAdded()) {
                    return;
                }
            }

            @Override
            public void onFinish(NetResponse netResponse) {
                super.onFinish(netResponse);
                if (!isAdded()) {
                    return;
                }
                // Local session state is cleared whether the server call succeeded or failed;
                // after that, HomeActivity moves to the login page.
                SalesApplication.getInstance().clearUserInfo();
                HttpUtils.getInstance().clearHeader();
                SharedPreferencesUtil.clearAccount(getContext());
                ((HomeActivity) getHostActivity()).toLoginPage();
                // Reset so that a later logout in a new session is not blocked.
                isLogout = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's RESULT_CODE_ITEMS is handled; with that code, missing data or another
        // request code shows a toast instead.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image becomes the new avatar; UserAvatarManager does the
                // update and reports back through UpdateAvatarEvent.
                UserAvatarManager.getInstance().updateAvatar(images.get(0).path);
            } else {
                SalesApplication.getInstance().showToast("没有数据");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAvatarFinished(UpdateAvatarEvent event) {
        // Delivered on the main thread; a successful update reloads user info so the new avatar is
        // shown.
        if (event.success) {
            loadUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserNameChanged(ChangeUserNameEvent event) {
        // Any name change reloads user info to refresh the displayed name.
        loadUserInfo();
    }

    private void updateNotificationDisplay(boolean showNotification) {
        // The row and its divider are shown or hidden together, so no stray divider is left
        // behind.
        mNotificationItem.setVisibility(showNotification ? View.VISIBLE : View.GONE);
        mNotificationItemDivider.setVisibility(showNotification ? View.VISIBLE : View.GONE);
    }

    private void loadNotificationConfig() {
        // Unlike loadUserInfo, this request has no in-flight guard, so each onVisible sends one.
        final HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url(URL.getUrl("/setting/push-info"));

        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject response, NetResponse netResponse) {
                // A failed response, a missing data array or an empty parsed list all fall through
                // and hide the row; only a non-empty list shows it.
                if (isSuccess(response)) {
                    final JSONArray data = response.optJSONArray("data");
                    if (data != null) {
                        List<NotificationSetting> list = NotificationSetting.parseList(data);
                        if (list != null && list.size() > 0) {
                            updateNotificationDisplay(true);
                            return;
                        }
                    }
                }
                updateNotificationDisplay(false);
            }
        });

    }
}
