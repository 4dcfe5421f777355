/*
 * Sets a new password using a token passed in at creation. The user types the password, can toggle
 * it between hidden and visible, and can submit once it is at least six characters. The trimmed
 * text is hashed with MD5 after a fixed suffix is appended. The hash is posted to the set-password
 * endpoint with the token and a complexity level computed from the plain text. A successful reply
 * shows the server's message, if any, and returns the host CommonActivity to its first fragment.
 * onBackPressAction asks for confirmation before the fragment is removed.
 */
package com.teldera.salescentre.setting.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.bugly.crashreport.CrashReport;
import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.CommonActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.LogUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ChangePasswordFragment extends TitleBaseFragment {
    @BindView(R.id.change_password_input)
    public EditText mNewInput;
    @BindView(R.id.change_password_input_display)
    public ImageView mDisplayNew;
    @BindView(R.id.change_password_submit)
    public TextView mSubmitTxt;

    /**
     * Token from the arguments, sent as the code parameter; it holds the string "null" when no
     * token was supplied.
     */
    private String mTokenStr;
    /**
     * Guards changePassword against overlapping requests; set before sending and cleared in
     * onFinish.
     */
    private boolean isLoading = false;

    /**
     * 构建ChangePasswordFragment实例
     *
     * @return ChangePasswordFragment
     */
    public static TitleBaseFragment newInstance(String token) {
        TitleBaseFragment fragment = new ChangePasswordFragment();
        Bundle data = new Bundle();
        data.putString("token", token);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle arguments) {
        mTokenStr = arguments.getString("token", "null");
    }

    @Override
    protected void initView(View containerView, Bundle bundle) {
        showLeftButton(true);
        setTitle(R.string.change_password);
        mNewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed length, so "  abcd  " (8 characters) enables the button.
                // onChangePasswordClicked then trims it to 4 and shows the length error instead.
                mSubmitTxt.setEnabled(s.length() >= 6);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_password;
    }

    @OnClick(R.id.change_password_submit)
    public void onChangePasswordClicked() {
        String password = mNewInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            SalesApplication.getInstance().showToast(R.string.password_length_error_tips);
            return;
        }
        String md5Pass;
        try {
            // The digest covers the password plus a fixed suffix, and only the digest is sent,
            // never the plain text.
            md5Pass = CommonUtil.getMD5(password + "PASSWORD_SALT_PLACEHOLDER");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e.toString());
            CrashReport.postCatchedException(e);
            return;
        }
        // Complexity is measured on the plain password, because the hash no longer shows its
        // characters.
        changePassword(mTokenStr, md5Pass, CommonUtil.getComplexityOfPassword(password));
    }

    @OnClick(R.id.change_password_input_display)
    public void onPasswordDisplayClicked(ImageView tView) {
        Object tag = tView.getTag();
        // A view with no tag yet counts as hidden, so the first click shows the password; each
        // later click flips the stored Boolean.
        boolean isShowPass = tag != null ? !(boolean) tag : true;
        if (isShowPass) {
            tView.setImageResource(R.drawable.icon_password_show);
            mNewInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tView.setTag(true);

        } else {
            tView.setImageResource(R.drawable.icon_password_hide);
            mNewInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tView.setTag(false);
        }
        // Changing the input type moves the cursor, so it is put back at the end of the text.
        mNewInput.setSelection(mNewInput.getText().length());
    }

    private void changePassword(String token, String password, int level) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/user/set-password"))
                .addParam("code", token)
                .addParam("passwd_level", "" + level)
                .addParam("type", "3")
                .addParam("password", password);

        HttpUtils.getInstance().postAsyncRequest(builder.build(),
                new BaseJsonCallback() {
                    @Override
                    public void onResponse(JSONObject json, NetResponse response) {
                        // If isSuccess rejects the reply, the screen stays put; onFinish still
                        // clears isLoading.
                        if (!isSuccess(json)) {
                            return;
                        }
                        String tips = json.optString("message");
                        if (!TextUtils.isEmpty(tips)) {
                            SalesApplication.getInstance().showToast(tips);
                        }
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
        // Hides the keyboard, then unwinds the host to its first fragment rather than the previous
        // one; the host must be a CommonActivity.
        hideKeyboard();
        ((CommonActivity) getHostActivity()).backToFirstFragment();
    }

    /**
     * Shows a two-button confirmation. Only the positive button removes this fragment; the
     * negative one just closes the dialog.
     */
    public void onBackPressAction() {
        AlertDialog alertDialog = new AlertDialog.Builder(getHostActivity()).create();
        alertDialog.setMessage("确定放弃吗？");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFragment();
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
