/*
 * Takes the SMS code for one of three flows chosen by the "type" argument. Submit is enabled only
 * while the input holds a full code; type 1 hands the code to ChangePasswordFragment without a
 * request, type 2 posts it to /sms/check-code and on success opens InputMobileFragment with 3, and
 * any other type posts it to /user/change-mobile, then sends ChangeMobileEvent and returns to the
 * host's first fragment. A 60-second countdown starts with the view, keeps resend disabled until
 * it ends, restarts after each successful resend and is cancelled in onDestroyView.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.CommonActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.setting.model.ChangeMobileEvent;
import com.teldera.salescentre.view.VerificationCodeInput;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Locale;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 短信验证：type 1 修改密码，type 2 验证原手机号，type 3 验证新手机号。
 */
public class SMSVerifyFragment extends TitleBaseFragment {
    @BindView(R.id.sms_verify_code)
    public VerificationCodeInput mCodeInput;
    @BindView(R.id.sms_verify_mobile)
    public TextView mMobileTxt;
    @BindView(R.id.sms_verify_countdown)
    public TextView mCountDownTxt;
    @BindView(R.id.sms_verify_submit)
    public TextView mSubmitTxt;
    @BindView(R.id.sms_verify_desc)
    public TextView mDescTxt;

    private static final int COUNT_DOWN_SECONDS = 60;
    private String mMobile;
    /**
     * Also the fallback when the arguments have no "type".
     */
    private int mType = 1;
    /**
     * Set while a check or change request is in flight so repeated taps send nothing; cleared in
     * the callback's onFinish.
     */
    private boolean isLoading = false;
    private CountDownTimer mCountDownTimer;

    /**
     * The keys written here are the ones initArgs reads back.
     */
    public static TitleBaseFragment newInstance(String mobile, int type) {
        TitleBaseFragment fragment = new SMSVerifyFragment();
        Bundle data = new Bundle();
        data.putString("mobile", mobile);
        data.putInt("type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_verify;
    }

    @Override
    protected void initArgs(Bundle arguments) {
        mMobile = arguments.getString("mobile");
        mType = arguments.getInt("type", 1);
    }

    @Override
    protected void initView(View containerView, Bundle bundle) {
        showLeftButton(true);
        setTitle(mType == 1 ? R.string.change_password : R.string.change_mobile);
        mMobileTxt.setText(mMobile);
        // Stays off until the code input reports six digits.
        mSubmitTxt.setEnabled(false);
        mCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                mSubmitTxt.setEnabled(true);
            }

            @Override
            public void notComplete() {
                mSubmitTxt.setEnabled(false);
            }
        });
        mCountDownTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSMS();
            }
        });
        startCountDown();
    }

    private void startCountDown() {
        // Resend stays disabled for the whole countdown; onFinish turns it back on.
        mCountDownTxt.setEnabled(false);
        // 60 × 1000 = 60000 ms in all, with a tick each second.
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCountDownTxt != null) {
                    // Whole seconds by integer division, e.g. 59400 ms left shows 59s.
                    mCountDownTxt.setText(String.format(Locale.US, "重新发送(%ss)", millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (mCountDownTxt != null) {
                    mCountDownTxt.setText("重新发送");
                    mCountDownTxt.setEnabled(true);
                }
            }
        };
        mCountDownTimer.start();
    }

    private void resendSMS() {
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/sms/send-sms"))
                .addParam("mobile", mMobile)
                .addParam("type", "3");
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                // Only a successful send restarts the countdown; after a failure resend stays
                // enabled for another try.
                if (isSuccess(json)) {
                    startCountDown();
                }
            }
        });
    }

    @OnClick(R.id.sms_verify_submit)
    public void onSubmit() {
        // Submit is enabled only with six digits in the input, so this is a full code.
        String code = mCodeInput.getText().toString();
        if (mType == 1) {
            openFragment(ChangePasswordFragment.newInstance(code));
        } else if (mType == 2) {
            post("/sms/check-code", code);
        } else {
            post("/user/change-mobile", code);
        }
    }

    private void post(String path, String code) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl(path))
                .addParam("mobile", mMobile)
                .addParam("code", code);
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                // A rejected code leaves the screen as it is; isLoading is reset in onFinish, not
                // here.
                if (!isSuccess(json)) {
                    return;
                }
                hideKeyboard();
                // Type 2 has checked the current number, so the next step enters the new one as
                // type 3.
                if (mType == 2) {
                    openFragment(InputMobileFragment.newInstance(3));
                } else {
                    // Listeners hear of the change before the host, which must be a CommonActivity
                    // for the cast, goes back to its first fragment.
                    EventBus.getDefault().post(new ChangeMobileEvent());
                    ((CommonActivity) getHostActivity()).backToFirstFragment();
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                // Cleared after the base handling so another submit is accepted.
                isLoading = false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops further ticks and the final re-enable once the views are gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }
}
