/*
 * Account-and-password login screen. The next button is enabled only while both fields hold text,
 * and the toggle shows or hides the password. A click calls LoginManager.login with type "1", so
 * the password is sent hashed. LoginEvents arrive on the main thread: LOGIN_START shows the
 * progress layout, LOGIN_FAIL hides it, and LOGIN_SUCCESS is handed to the hosting LoginActivity.
 */
package com.teldera.salescentre.login.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.model.LoginEvent;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.utils.SharedPreferencesUtil;
import com.teldera.salescentre.view.CheckableImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountLoginFragment extends TitleBaseFragment {

    @BindView(R.id.login_account)
    public EditText mAccountEt;
    @BindView(R.id.login_account_password)
    public EditText mPasswordEt;
    @BindView(R.id.login_account_password_bottom)
    public View mPasswordBottom;
    @BindView(R.id.login_account_next)
    public View mNextBtn;
    @BindView(R.id.login_account_password_toggle)
    public CheckableImageView mPasswordToggle;

    @BindView(R.id.login_progress_layout)
    public View mProgressLayout;

    public static TitleBaseFragment newInstance() {
        return new AccountLoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_login;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        // Registration must happen here so that onLoginEvent receives the events LoginManager
        // posts.
        registerEventBus();
        hideTitleBottomLine();

        mAccountEt.addTextChangedListener(mTextWatcher);
        mPasswordEt.addTextChangedListener(mTextWatcher);
        // The password underline's selected state follows the field's focus.
        mPasswordEt.setOnFocusChangeListener(mFocusChangeListener);
        mPasswordToggle.setOnCheckedChangeListener(mPasswordToggleListener);
    }

    View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == mPasswordEt) {
                mPasswordBottom.setSelected(hasFocus);
            }
        }
    };

    /**
     * Both fields share this watcher, so editing either one checks both again.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(mAccountEt.getText()) && !TextUtils.isEmpty(mPasswordEt.getText())) {
                mNextBtn.setEnabled(true);
            } else {
                mNextBtn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    CheckableImageView.OnCheckedChangeListener mPasswordToggleListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView v, boolean checked) {
            if (checked) {
                // When checked the password is shown as plain text; otherwise it is masked again.
                mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            } else {
                mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            }
            // Puts the cursor back at the end of the text after the input type changes.
            mPasswordEt.setSelection(mPasswordEt.getText().length());
        }
    };

    @OnClick(R.id.login_account_next)
    public void onLoginClicked(View view) {

        // The stored account is cleared before validation, so it is gone even when a check below
        // fails.
        SharedPreferencesUtil.clearAccount(getContext());

        hideKeyboard();

        String account = mAccountEt.getText().toString();
        // An empty field shows a toast and stops here, without touching LoginManager.
        if (TextUtils.isEmpty(account)) {
            SalesApplication.getInstance().showToast(R.string.text_input_account);
            return;
        }

        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(password)) {
            SalesApplication.getInstance().showToast(R.string.text_input_password);
            return;
        }

        // Type "1" is not "2", so LoginManager hashes the password before sending it.
        LoginManager.getInstance().login(account, password, "1");
    }

    @OnClick(R.id.login_account_to_mobile)
    public void backToMobileLogin() {
        removeFragment();
    }

    /**
     * Delivered on the main thread, so views can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        switch (event.status) {
            case LoginEvent.LOGIN_START:
                mProgressLayout.setVisibility(View.VISIBLE);
                break;
            case LoginEvent.LOGIN_FAIL:
                mProgressLayout.setVisibility(View.GONE);
                break;
            case LoginEvent.LOGIN_SUCCESS:
                ((LoginActivity) getHostActivity()).onLoginSuccess(event);
                break;
        }
    }
}
