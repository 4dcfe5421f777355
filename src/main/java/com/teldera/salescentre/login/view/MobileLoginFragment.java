/*
 * Drives a two-page phone login: page 0 takes the mobile number and page 1 takes the SMS code.
 * getLoginCode posts the number to the SMS endpoint. On success it moves to page 1, shows the
 * number and starts a resend countdown on the adapter's tvTime label. loginByCode stops that
 * countdown and hands the stored number and code to LoginManager. Login progress comes back as
 * LoginEvent posts through EventBus, which toggle the progress overlay or pass success to
 * LoginActivity.
 */
package com.teldera.salescentre.login.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.model.LoginEvent;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.utils.SharedPreferencesUtil;
import com.teldera.salescentre.view.NonSwipeAbleViewPager;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MobileLoginFragment extends TitleBaseFragment implements LoginPagerAdapter.OnLoginActionListener {

    /**
     * Number from the last getLoginCode call; loginByCode logs in with it, so a code request has
     * to come first to replace the initial "0".
     */
    private String mMobile = "0";
    @BindView(R.id.mobile_login_container)
    public NonSwipeAbleViewPager mPagerContainer;
    @BindView(R.id.login_progress_layout)
    public View mProgressLayout;
    /**
     * Built on the first countdown and then reused; each successful code request restarts it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * The %s slot receives whole seconds left, so 42,300 ms remaining shows 42.
     */
    private String verifyCodeStr = "重新发送(%ss)";
    private LoginPagerAdapter mPagerAdapter;
    /**
     * Set while an SMS request is pending so a second tap is dropped rather than queued; onFinish
     * clears it.
     */
    private boolean mIsGetLoginCode;

    public MobileLoginFragment() {
        // Required empty public constructor
    }

    public static TitleBaseFragment newInstance() {
        return new MobileLoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_login;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Registered here so events from LoginManager reach onLoginEvent.
        registerEventBus();
        hideTitleBottomLine();

        mPagerAdapter = new LoginPagerAdapter(this);
        // Pages change only through changePagerView, so swiping is turned off.
        mPagerContainer.setSwipeAble(false);
        mPagerContainer.setAdapter(mPagerAdapter);
    }

    @Override
    public void toAccountLogin() {
        openFragment(AccountLoginFragment.newInstance());
    }

    @Override
    public void loginByCode(String code) {
        SharedPreferencesUtil.clearAccount(getContext());
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // CountDownTimer.cancel does not run onFinish, so it is called by hand to put the
            // resend label back into its enabled, underlined state.
            mCountDownTimer.onFinish();
        }
        hideKeyboard();
        LoginManager.getInstance().login(mMobile, code, "2");
    }

    @Override
    public void getLoginCode(String mobile) {
        if (mIsGetLoginCode) {
            return;
        }
        mIsGetLoginCode = true;

        mMobile = mobile;
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/sms/send-sms"))
                .addParam("mobile", mobile);
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject resp, NetResponse response) {
                if (isSuccess(resp)) {
                    // Only moves forward from the number page; a resend from the code page stays
                    // on it but still restarts the countdown.
                    if (mPagerContainer.getCurrentItem() == 0) {
                        changePagerView(1);
                    }
                    countDownTime(60);
                    if (mPagerAdapter.tvPhone != null) {
                        mPagerAdapter.tvPhone.setText(mMobile);
                    }
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                // Releases the guard once the request ends, so the user can ask for a code again.
                mIsGetLoginCode = false;
            }
        });
    }

    private void countDownTime(int time) {
        mPagerAdapter.tvTime.setPaintFlags(mPagerAdapter.tvTime.getPaintFlags() &(~ Paint.UNDERLINE_TEXT_FLAG));// 去掉下划线
        // The label is disabled so a resend cannot be tapped while counting; onFinish restores the
        // underline and enables it again.
        mPagerAdapter.tvTime.setEnabled(false);
        if (mCountDownTimer == null) {
            // The duration is fixed when the timer is first built: with time 60 it runs 60,000 ms
            // and ticks every 1,000 ms, and later calls reuse that first duration.
            mCountDownTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mPagerAdapter.tvTime != null) {
                        // Integer division floors the remaining time, e.g. 42,300 ms left shows
                        // 42.
                        mPagerAdapter.tvTime.setText(String.format(Locale.US, verifyCodeStr, millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (mPagerAdapter.tvTime != null) {
                        mPagerAdapter.tvTime.setText("重新发送");
                        mPagerAdapter.tvTime.setPaintFlags(mPagerAdapter.tvTime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);// 添加下划线
                        mPagerAdapter.tvTime.setEnabled(true);
                    }
                }
            };
        } else {
            // A running countdown is stopped first so that start begins again from the full
            // duration.
            mCountDownTimer.cancel();
        }
        mCountDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // The countdown drives this view's resend label, so it stops with the view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Start shows the progress layout, fail hides it, and success passes the event to the host
     * LoginActivity. Other values are ignored. Delivered on the main thread because views are
     * changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        switch (loginEvent.status) {
            case LoginEvent.LOGIN_START:
                mProgressLayout.setVisibility(View.VISIBLE);
                break;
            case LoginEvent.LOGIN_FAIL:
                mProgressLayout.setVisibility(View.GONE);
                break;
            case LoginEvent.LOGIN_SUCCESS:
                // With account login on top, that screen hands the success on; it would go twice.
                if (getHostActivity().getCurrentFragment() == this) {
                    ((LoginActivity)getHostActivity()).onLoginSuccess(loginEvent);
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.common_title_back)
    public void onBackBtnClicked() {
        // On the code page, back returns to the number page; on the number page the click does
        // nothing here.
        if (mPagerContainer.getCurrentItem() == 1) {
            changePagerView(0);
        }
    }

    private void changePagerView(int index) {
        // Asking for the page already shown returns early, leaving the title button untouched.
        if (mPagerContainer.getCurrentItem() == index) {
            return;
        }
        mPagerContainer.setCurrentItem(index);
        // The back button is shown only on the code page, where it leads back to number entry.
        if (index == 1) {
            showLeftButton(true);
        } else {
            showLeftButton(false);
        }
    }
}
