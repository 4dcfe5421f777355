/*
 * Connects SMSVerifyFragment's fields to the views in its layout, and wires the submit view to
 * onSubmit. The constructor looks up five required views in the source view and writes them into
 * the target's fields. unbind clears those fields and detaches the click listener, so it has to
 * come after the constructor. A second call would fail on the nulled submitView.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;
import com.teldera.salescentre.view.VerificationCodeInput;

public class SMSVerifyFragment_ViewBinding<T extends SMSVerifyFragment> extends
        TitleBaseFragment_ViewBinding<T> {
    /**
     * Kept so that unbind can detach the click listener from the submit view.
     */
    private View submitView;

    @UiThread
    public SMSVerifyFragment_ViewBinding(final T target, View source) {
        super(target, source);

        target.mCodeInput = Utils.findRequiredViewAsType(source, R.id.sms_verify_code, "field 'mCodeInput'", VerificationCodeInput.class);
        target.mMobileTxt = Utils.findRequiredViewAsType(source, R.id.sms_verify_mobile, "field 'mMobileTxt'", TextView.class);
        target.mCountDownTxt = Utils.findRequiredViewAsType(source, R.id.sms_verify_countdown, "field 'mCountDownTxt'", TextView.class);
        View view;
        // The submit view is both a field and a click target, so it is found once here and then
        // cast, instead of being looked up twice.
        view = Utils.findRequiredView(source, R.id.sms_verify_submit, "field 'mSubmitTxt' and method 'onSubmit'");
        target.mSubmitTxt = Utils.castView(view, R.id.sms_verify_submit, "field 'mSubmitTxt'", TextView.class);
        submitView = view;
        // The debouncing listener passes a tap on to onSubmit and suppresses rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmit();
            }
        });
        target.mDescTxt = Utils.findRequiredViewAsType(source, R.id.sms_verify_desc, "field 'mDescTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local before the base unbind runs, and the fields are then
        // nulled on that copy.
        T target = this.target;
        super.unbind();

        target.mCodeInput = null;
        target.mMobileTxt = null;
        target.mCountDownTxt = null;
        target.mSubmitTxt = null;
        target.mDescTxt = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
