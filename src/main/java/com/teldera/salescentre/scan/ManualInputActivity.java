/*
 * Screen for typing a code by hand as a fallback to scanning. The title comes from the launching
 * intent, or from a string resource when the extra is empty. Submit stays disabled until the text
 * has a non-blank character. Submitting sends the trimmed text back in the launching intent with
 * RESULT_OK, and the back icon returns RESULT_CANCELED. In pick-up mode the order number and
 * params are also read and the keyboard becomes numeric.
 */
package com.teldera.salescentre.scan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldera.salescentre.R;

public class ManualInputActivity extends AppCompatActivity {
    @BindView(R.id.common_title_back)
    public ImageView mBackIcon;

    @BindView(R.id.common_title_text)
    public TextView mTitle;

    @BindView(R.id.input_edit)
    public EditText mInputEditText;

    @BindView(R.id.submit_text)
    public TextView mSubmitTxt;

    @BindView(R.id.common_title_sp)
    public View mTitleBottom;

    private ProgressDialog mProgressDialog;

    private String mTitleStr;

    private String mOrderNumber = null;
    private String mParams = null;
    /**
     * Set from the "pick_up" extra; number and params are read only when it is true, otherwise
     * they stay null.
     */
    private boolean mIsPickUp = false;

    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);
        // Binding must run before initView, because initView works on the injected view fields.
        ButterKnife.bind(this);
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        initView();
    }

    protected void handleIntent(Intent intent) {
        mTitleStr = intent.getStringExtra("title");
        mIsPickUp = intent.getBooleanExtra("pick_up", false);
        if (mIsPickUp) {
            mOrderNumber = intent.getStringExtra("number");
            mParams = intent.getStringExtra("params");
        }
    }

    /**
     * Submit starts disabled and enables only through the text watcher, so an untouched field can
     * never be submitted.
     */
    protected void initView() {
        mTitleBottom.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mTitleStr)) {
            mTitleStr = getString(R.string.manual_input);
        }
        mTitle.setText(mTitleStr);
        mBackIcon.setVisibility(View.VISIBLE);
        mSubmitTxt.setEnabled(false);
        if (mIsPickUp) {
            mInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();

                // Whitespace alone keeps submit off: "  " disables it, while " 12 " enables it and
                // is later sent as "12".
                if (code != null && code.trim().length() > 0) {
                    updateSubmitTxtState(true);
                } else {
                    updateSubmitTxtState(false);
                }
            }
        });
    }

    /**
     * Besides the enabled flag, the background switches between grey_3c when enabled and grey_d7
     * when disabled.
     */
    private void updateSubmitTxtState(boolean enable) {
        mSubmitTxt.setEnabled(enable);
        if (enable) {
            mSubmitTxt.setBackgroundColor(getResources().getColor(R.color.grey_3c));
        } else {
            mSubmitTxt.setBackgroundColor(getResources().getColor(R.color.grey_d7));
        }
    }

    @OnClick(R.id.common_title_back)
    public void onBackClicked() {
        hideKeyboard();
        // The launching intent is returned as it came, so the caller gets its own extras back with
        // the cancel.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    private void hideKeyboard() {
        try {
            // The soft input mode is set to always-hidden and the keyboard is also hidden through
            // the focused view's window token; any exception is only printed, so closing still
            // goes on.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.submit_text)
    public void onSubmitClicked() {
        onBackAction(mInputEditText.getText().toString().trim());
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * One dialog is created lazily and reused, so repeated calls update its message instead of
     * stacking dialogs.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    private void onBackAction(String result) {
        hideKeyboard();
        // The result is added to the launching intent under "data", so the caller reads the typed
        // code together with its original extras.
        Intent intent = getIntent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
