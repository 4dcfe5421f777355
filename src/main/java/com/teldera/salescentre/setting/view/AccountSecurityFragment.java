/*
 * Shows the account security screen: the bound mobile number and, when the account has wework
 * enabled, a wework binding row. It draws first from the user info cached in the application. It
 * then reloads that info from the server each time the fragment becomes visible and whenever a
 * ChangeMobileEvent arrives, saving the fresh copy to preferences before redrawing. Tapping a row
 * opens the mobile or password change flow or starts wework binding. Binding either opens the
 * app_work_wechat module in RNActivity directly, or first scans a QR code and passes the scanned
 * value to it.
 */
package com.teldera.salescentre.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.model.LocalModule;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.rn.RNActivity;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.setting.model.ChangeMobileEvent;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AccountSecurityFragment extends TitleBaseFragment {

    @BindView(R.id.user_setting_mobile_text) public TextView mMobileText;
    @BindView(R.id.user_setting_wechat_layout) public View mWechatLayout;
    @BindView(R.id.user_setting_wechat_divider) public View mWechatDivider;
    @BindView(R.id.user_setting_wechat_add) public TextView mWechatAdd;

    private UserInfo mUserInfo;
    /**
     * Guards against overlapping user info requests; it is set before each request and cleared in
     * onFinish.
     */
    private boolean isLoading = false;

    public static TitleBaseFragment newInstance() {
        return new AccountSecurityFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registered here so onChangeMobileFinished receives events while the fragment lives.
        registerEventBus();
        showLeftButton(true);
        setTitle(R.string.account_security);
        mUserInfo = SalesApplication.getInstance().getUserInfo();
        updateUI(mUserInfo);
    }

    private void updateUI(UserInfo userInfo) {
        if (userInfo != null) {
            mMobileText.setText(userInfo.mobileStr);
            // weworkEnable above 0 shows the wework row and its divider; weworkBind above 0 hides
            // the add label, so a bound account shows the row without it.
            mWechatLayout.setVisibility(userInfo.weworkEnable > 0 ? View.VISIBLE : View.GONE);
            mWechatDivider.setVisibility(userInfo.weworkEnable > 0 ? View.VISIBLE : View.GONE);
            mWechatAdd.setVisibility(userInfo.weworkBind > 0 ? View.GONE : View.VISIBLE);
        } else {
            // With no user info the views keep their layout defaults; only the cached copy is read
            // again into mUserInfo.
            mUserInfo = SalesApplication.getInstance().getUserInfo();
        }
    }

    @OnClick({R.id.user_setting_password, R.id.user_setting_mobile, R.id.user_setting_wechat_layout})
    public void onItemClicked(View view) {
        switch (view.getId()) {
            case R.id.user_setting_mobile: //修改手机号
                // The mobile and password rows both open InputMobileFragment, told apart only by
                // the 2 or 1 passed in.
                openFragment(InputMobileFragment.newInstance(2));
                break;

            case R.id.user_setting_password: //修改密码
                openFragment(InputMobileFragment.newInstance(1));
                break;

            case R.id.user_setting_wechat_layout: //绑定企业微信账号
                onBindWechatClick();
                break;
        }
    }

    private void onBindWechatClick() {
        // Reads the application's user info rather than mUserInfo. An already bound account goes
        // straight to the module with an empty value, while an unbound one must scan a code first.
        if (SalesApplication.getInstance().getUserInfo().weworkBind > 0) {
            LocalModule module = new LocalModule("app_work_wechat", "");
            toRNModule(module.getJsonStr());
        } else {
            scanWeWork();
        }
    }

    public void toRNModule(String localModuleStr) {
        // Starts from the common RN parameters and adds the module description under localModule.
        Bundle bundle = CommonUtil.getRNParamsBundle(getContext());
        bundle.putString("localModule", localModuleStr);
        Intent intent = new Intent(getHostActivity(), RNActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void scanWeWork() {
        Intent intent = new Intent(getHostActivity(), QRScanActivity.class);
        intent.putExtra("source_type", QRScanActivity.SOURCE_TYPE_BIND_WEWORK);
        intent.putExtra("title", getResources().getString(R.string.scan_wework_qrcode));
        intent.putExtra("hide_input", 1);

        // Request code 1 is matched in onActivityResult, which receives the scanned value.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Reloading on every show keeps the number and binding state current after returning from
        // the change flows.
        loadUserInfo();
    }

    private void loadUserInfo() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/sale-api/user/get-base-user-info"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                // Replies arriving after the fragment is detached are dropped, since unbind may
                // already have cleared the view fields.
                if (!isAdded()) {
                    return;
                }

                if (isSuccess(json)) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.has("userInfo")) {
                        String userInfoStr = data.optString("userInfo");
                        // The raw userInfo string is saved first. The screen is parsed and redrawn
                        // only if the save succeeds, so the display never runs ahead of the stored
                        // copy.
                        boolean saved = SharedPreferencesUtil.saveUserInfo(SalesApplication.getInstance().getApplicationContext(),
                                userInfoStr);
                        if (saved) {
                            mUserInfo = UserInfo.parse(userInfoStr);
                            updateUI(mUserInfo);
                        }
                    }
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                // Cleared even while removed, so the screen loads again once shown.
                isLoading = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_security;
    }

    /**
     * A finished mobile change triggers a reload so the new number appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeMobileFinished(ChangeMobileEvent event) {
        loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wework scan with RESULT_OK and a result intent proceeds; cancelled and other
        // result codes are ignored.
        if (requestCode == 1 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }

                String result = data.getStringExtra("value");
                LocalModule module = new LocalModule("app_work_wechat", result);
                toRNModule(module.getJsonStr());
            }
        }
    }

}
