/*
 * Shows a mobile-number input whose wording depends on the type argument and, on submit, asks the
 * SMS endpoint to send a code to the trimmed number. Type 2 prefills the user's current number
 * under change-mobile wording. Type 3 shows an empty input with the new-number description, and
 * any other value prefills the number under the change-password title. A successful reply opens
 * SMSVerifyFragment with the number and the type, and isLoading keeps a pending request from being
 * repeated.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.view.ClearEditText;

import org.json.JSONObject;

public class InputMobileFragment extends TitleBaseFragment {
    @BindView(R.id.input_mobile_input)
    public ClearEditText mMobileInput;
    @BindView(R.id.input_mobile_submit)
    public TextView mSubmitTxt;

    @BindView(R.id.input_mobile_desc)
    public TextView mDesc;
    public TextView mTitle;
    /**
     * Screen mode read from the arguments: 2 and 3 select the two change-mobile layouts, and any
     * other value selects the password layout.
     */
    private int type = 1;
    private int verifyType = 1;

    private boolean isLoading = false;

    /**
     * 构建InputMobileFragment实例
     *
     * @return InputMobileFragment
     */
    public static TitleBaseFragment newInstance(int type) {
        TitleBaseFragment fragment = new InputMobileFragment();
        Bundle data = new Bundle();
        data.putInt("type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle arguments) {
        // Bundle.getInt returns 0 when the key is absent, which falls into the password branch.
        type = arguments.getInt("type");
    }

    @Override
    protected void initView(View containerView, Bundle bundle) {
        showLeftButton(true);
        if (isChangeMobile() || isChangeMobileNew()) {
            setTitle(R.string.change_mobile);

            if (isChangeMobile()) {
                mDesc.setText(R.string.change_mobile_desc);
                updateMobileInput();
            } else {
                mDesc.setText(R.string.change_mobile_desc_new);
            }
            mMobileInput.setHint(R.string.please_input);
        } else {
            setTitle(R.string.change_password);
            updateMobileInput();
        }
        mMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit enables for any non-empty text. The prefilled paths enable it directly in
                // updateMobileInput, because that text is set before this watcher is attached.
                mSubmitTxt.setEnabled(s.length() > 0);
            }
        });
    }

    private void updateMobileInput() {
        // Requires the application to hold user info, since its mobile field is read directly.
        UserInfo userInfo = SalesApplication.getInstance().getUserInfo();
        mMobileInput.setText(userInfo.mobile);
        mSubmitTxt.setEnabled(true);
    }

    private void updateUIForNewMobile() {
        mDesc.setText(R.string.change_mobile_desc_new);
        mSubmitTxt.setText(R.string.send_code);
        mMobileInput.setText("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_mobile;
    }

    @OnClick(R.id.input_mobile_submit)
    public void onSubmitClicked(View view) {
        // Sends the trimmed number with the screen's type; the button is enabled only when the
        // input has text or was prefilled.
        sendSMS(mMobileInput.getEditableText().toString().trim(), type);
    }

    private void sendSMS(final String mobile, int type) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/sms/send-sms"))
                .addParam("mobile", mobile)
                .addParam("type", "3");

        HttpUtils.getInstance().postAsyncRequest(builder.build(),
                new BaseJsonCallback(true) {
                    @Override
                    public void onResponse(JSONObject json, NetResponse response) {
                        if (!isSuccess(json)) {
                            return;
                        }
                        // The next screen receives the same number the code was sent to, together
                        // with the screen's type.
                        openFragment(SMSVerifyFragment.newInstance(mobile, type));
                    }

                    @Override
                    public void onFinish(NetResponse response) {
                        super.onFinish(response);
                        // Cleared in onFinish so a later submit can send again.
                        isLoading = false;
                    }
                });
    }

    private boolean isChangeMobile() {
        return type == 2;
    }

    private boolean isChangeMobileNew() {
        return type == 3;
    }
}
