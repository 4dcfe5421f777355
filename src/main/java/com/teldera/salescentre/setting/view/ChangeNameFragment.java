/*
 * Lets the user edit their display name, prefilled from the application's stored user info, with
 * the title bar's right-hand text acting as submit. A submit posts the trimmed name to the
 * edit-user-name endpoint. On a successful reply it shows a toast, posts a ChangeUserNameEvent on
 * the default EventBus for any subscribers, hides the keyboard and returns through the hosting
 * CommonActivity. The isLoading flag is set before the request and cleared in onFinish, so a
 * second tap cannot send a duplicate while one is pending.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.CommonActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.setting.event.ChangeUserNameEvent;
import com.teldera.salescentre.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChangeNameFragment extends TitleBaseFragment {
    @BindView(R.id.change_name_input)
    public ClearEditText mNameInput;

    /**
     * True from the moment a request is sent until its callback's onFinish runs; changeName
     * returns early while it is set.
     */
    private boolean isLoading = false;

    /**
     * 构建ChangeNameFragment实例
     *
     * @return ChangeNameFragment
     */
    public static TitleBaseFragment newInstance() {
        return new ChangeNameFragment();
    }

    @Override
    protected void initView(View containerView, Bundle bundle) {
        showLeftButton(true);
        setTitle(R.string.name);
        setRightText(R.string.submit);
        // Submit starts disabled, and updateUI fills the input before the watcher below is
        // attached. The prefilled name therefore does not enable submit, and the user must edit
        // the text first.
        setRightTextEnable(false);
        updateUI(SalesApplication.getInstance().getUserInfo());
        mNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled for any non-empty text, including spaces only; rightTextClicked trims
                // the text and rejects that case with a toast.
                setRightTextEnable(s.length() > 0);
            }
        });
    }

    private void updateUI(UserInfo userInfo) {
        if (userInfo != null) {
            mNameInput.setText(userInfo.userName);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_name;
    }

    @Override
    protected void rightTextClicked() {
        String name = mNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            SalesApplication.getInstance().showToast(R.string.name_is_empty);
            return;
        }
        changeName(name);
    }

    private void changeName(String name) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/user/edit-user-name"))
                .addParam("user_name", name);

        HttpUtils.getInstance().postAsyncRequest(builder.build(),
                new BaseJsonCallback() {
                    @Override
                    public void onResponse(JSONObject json, NetResponse response) {
                        // When isSuccess rejects the reply nothing more happens and the screen
                        // stays open; onFinish still clears isLoading.
                        if (!isSuccess(json)) {
                            return;
                        }
                        SalesApplication.getInstance().showToast(R.string.change_name_success);
                        EventBus.getDefault().post(new ChangeUserNameEvent());
                        goBack();
                    }

                    @Override
                    public void onFinish(NetResponse response) {
                        super.onFinish(response);
                        isLoading = false;
                    }
                });
    }

    private void goBack() {
        // Hides the keyboard before leaving; the host activity must be a CommonActivity, or the
        // cast below fails.
        hideKeyboard();
        ((CommonActivity) getHostActivity()).goBack();
    }
}
