/*
 * Asks the user for a password, sends it to the server, and then moves on to the profile photo
 * step. initView holds the stored user info aside and has the application clear its copy. A text
 * watcher enables the next button once six characters are typed. toNextPage hashes the password
 * with a suffix appended and posts it to /user/set-password. Only after the server reports success
 * is the held user info saved back and SetProfilePhotoFragment opened, while mLoading blocks a
 * second request in the meantime.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.bugly.crashreport.CrashReport;
import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SetPasswordFragment extends TitleBaseFragment {

    @BindView(R.id.set_password_input)
    public EditText mPasswordET;
    @BindView(R.id.set_profile_password_next)
    public View mNextBtn;

    /**
     * Holds the stored user info between initView and a successful password request, where it is
     * saved back.
     */
    private String mUserInfoStr = null;
    /**
     * True while a set-password request is pending. It is set in toNextPage and cleared in the
     * callback's onFinish.
     */
    private boolean mLoading = false;

    public static TitleBaseFragment newInstance() {
        return new SetPasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_password;
    }

    @Override
    protected void initView(View rootView, Bundle b) {
        // The stored info is kept in mUserInfoStr while the application is told to clear its user
        // info. It is restored only in the success path of toNextPage.
        mUserInfoStr = SharedPreferencesUtil.getUserInfo(getContext());
        if (mUserInfoStr != null) {
            SalesApplication.getInstance().clearUserInfo();
        }

        showLeftButton(false);
        hideTitleBottomLine();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters is the minimum: with five the next button stays disabled, and
                // with six it becomes enabled.
                if (s.length() >= 6) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }
        };
        mPasswordET.addTextChangedListener(watcher);
    }

    @OnClick(R.id.set_password_display)
    public void onPasswordDisplayClicked(ImageView button) {
        Object tag = button.getTag();
        // A null tag means the toggle has never been pressed, so the first tap shows the password.
        // After that, each tap flips the stored Boolean.
        boolean isShowPass = tag == null ? true : !((Boolean) tag);
        if (isShowPass) {
            button.setImageResource(R.drawable.icon_password_show);
            mPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            button.setTag(true);
        } else {
            button.setImageResource(R.drawable.icon_password_hide);
            mPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            button.setTag(false);
        }
        // Puts the cursor after the last character once the input type has changed.
        mPasswordET.setSelection(mPasswordET.getText().length());
    }

    @OnClick(R.id.set_profile_password_next)
    public void toNextPage() {
        String password = mPasswordET.getText().toString();
        // checkInput only rejects empty input. The six-character rule is kept only by the next
        // button's enabled state.
        if (!checkInput(password)) {
            return;
        }


        // Stops a second post while the first one is still pending.
        if (mLoading) {
            return;
        }
        mLoading = true;

        String md5Pass = null;
        try {
            // The password, with a fixed suffix appended, is hashed by CommonUtil.getMD5, and only
            // that result is sent.
            md5Pass = CommonUtil.getMD5(password + "PASSWORD_SALT_PLACEHOLDER");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e.toString());
            CrashReport.postCatchedException(e);
            return;
        }
        // The complexity level is computed from the plain password, because the hash sent
        // alongside it says nothing about complexity.
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/user/set-password"))
                .addParam("passwd_level", "" + CommonUtil.getComplexityOfPassword(password))
                .addParam("password", md5Pass);

        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                if (isSuccess(json)) {
                    // The flow moves on to the photo step only if the server reports success and
                    // saving the held user info also succeeds. Otherwise the user stays on this
                    // screen.
                    if (SharedPreferencesUtil.saveUserInfo(getContext(), mUserInfoStr)) {
                        openFragment(SetProfilePhotoFragment.newInstance());
                    }
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                // Clearing the flag when the request finishes lets a later tap post again.
                mLoading = false;
            }
        });
    }

    /**
     * Shows a toast and returns false for null or empty input; any non-empty string passes.
     */
    private boolean checkInput(String password) {
        if (TextUtils.isEmpty(password)) {
            // 密码为空
            SalesApplication.getInstance().showToast(R.string.password_is_empty);
            return false;
        }

        return true;
    }
}
