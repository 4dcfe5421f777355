/*
 * Supplies the two pages of phone login: page 0 takes the phone number and page 1 takes the
 * verification code. Each page is inflated once and then reused through convertView. User actions
 * leave through OnLoginActionListener. etPhone, tvPhone and tvTime are public for the host. Page
 * 1's resend click reads etPhone, so it relies on page 0 having been built.
 */
package com.teldera.salescentre.login.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.teldera.salescentre.R;
import com.teldera.salescentre.view.VerificationCodeInput;

public class LoginPagerAdapter extends RecyclingPagerAdapter {

    /**
     * Three user actions: request a code for a number, log in with a code, and switch to account
     * login.
     */
    public interface OnLoginActionListener {
        void getLoginCode(String mobile);

        void loginByCode(String code);

        void toAccountLogin();
    }

    public EditText etPhone;
    public TextView tvPhone;
    public TextView tvTime;

    private OnLoginActionListener mActionListener;

    public LoginPagerAdapter(OnLoginActionListener listener) {
        this.mActionListener = listener;
    }

    @Override
    public int getCount() {
        // The page count is fixed at two.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are built only when convertView is null. A recycled view comes back unchanged, so
        // the listeners and fields set on first inflation stay in use. Position 0 gets the mobile
        // page and any other position the code page.
        if (convertView == null) {
            if (position == 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_mobile, parent, false);
                initViewMobile(convertView);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_code, parent, false);
                initViewCode(convertView);
            }
        }
        return convertView;
    }

    private void initViewMobile(View convertView) {
        // This field is overwritten each time a mobile page is inflated.
        etPhone = convertView.findViewById(R.id.login_mobile);
        View toAccount = convertView.findViewById(R.id.login_mobile_to_account);
        final View mobileNext = convertView.findViewById(R.id.login_mobile_next);

        // Only wired when the layout contains this view.
        if (toAccount != null) {
            toAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionListener != null) {
                        mActionListener.toAccountLogin();
                    }
                }
            });
        }

        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables next; the number's format is not checked.
                if (!TextUtils.isEmpty(s)) {
                    mobileNext.setEnabled(true);
                } else {
                    mobileNext.setEnabled(false);
                }
            }
        });

        mobileNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mActionListener != null) {
                    mActionListener.getLoginCode(etPhone.getText().toString());
                }
            }
        });
    }

    private void initViewCode(View convertView) {

        final View codeNext = convertView.findViewById(R.id.login_code_next);
        final VerificationCodeInput codeEt = convertView.findViewById(R.id.login_code);
        tvPhone = convertView.findViewById(R.id.login_code_mobile);
        tvTime = convertView.findViewById(R.id.tv_time);
        // Starts disabled, so resend clicks do nothing until it is enabled through the public
        // tvTime field.
        tvTime.setEnabled(false);
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the number from page 0's field and sends "" when that field is empty.
                String phone = TextUtils.isEmpty(etPhone.getText()) ? "" : etPhone.getText().toString();
                mActionListener.getLoginCode(phone);
            }
        });

        // A complete code enables next and logs in at once without a tap. Tapping next afterwards
        // sends the same text again.
        codeEt.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String s) {
                codeNext.setEnabled(true);
                if (mActionListener != null) {
                    mActionListener.loginByCode(codeEt.getText().toString());
                }
            }

            @Override
            public void notComplete() {
                // Removing a digit disables next until the code is complete again.
                codeNext.setEnabled(false);
            }
        });

        codeNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null) {
                    mActionListener.loginByCode(codeEt.getText().toString());
                }
            }
        });
    }

}
