/*
 * Connects ChangePasswordFragment to its layout after the base title bindings. The password input,
 * the visibility toggle icon and the submit text are looked up by ID. The toggle and submit views
 * get click listeners that call onPasswordDisplayClicked and onChangePasswordClicked. Those two
 * views are also kept in their own fields so unbind can detach their listeners after clearing the
 * target's fields.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;

public class ChangePasswordFragment_ViewBinding<T extends ChangePasswordFragment> extends TitleBaseFragment_ViewBinding<T> {
    /**
     * Held only so unbind can remove the click listeners set in the constructor.
     */
    private View displayNewView;
    private View submitTxtView;

    @UiThread
    public ChangePasswordFragment_ViewBinding(final T target, View source) {
        super(target, source);

        target.mNewInput = Utils.findRequiredViewAsType(source, R.id.change_password_input, "field 'mNewInput'", EditText.class);
        View view2 = Utils.findRequiredView(source,R.id.change_password_input_display, "field 'mDisplayNew' and method 'onPasswordDisplayClicked'");

        target.mDisplayNew = Utils.castView(view2, R.id.change_password_input_display,
                "field 'mDisplayNew'", ImageView.class);
        displayNewView=view2;
        // The debouncing listener drops further clicks until the main thread has run again, which
        // damps double taps.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The clicked view is cast to ImageView before being passed on; a different type
                // fails with an exception naming the method and its parameter.
                target.onPasswordDisplayClicked(Utils.castParam(view, "doClick", 0,
                        "onPasswordDisplayClicked", 0, ImageView.class));
            }
        });

        View view3 = Utils.findRequiredView(source,R.id.change_password_submit, "field 'mSubmitTxt' and method 'onChangePasswordClicked'");

        target.mSubmitTxt = Utils.castView(view3, R.id.change_password_submit,
                "field 'mSubmitTxt'", TextView.class);
        submitTxtView=view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onChangePasswordClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local before super.unbind() so the target's fields can still be cleared
        // afterwards.
        T target = this.target;

        super.unbind();

        target.mNewInput = null;
        target.mDisplayNew = null;
        target.mSubmitTxt = null;

        displayNewView.setOnClickListener(null);
        displayNewView = null;

        submitTxtView.setOnClickListener(null);
        submitTxtView = null;
    }
}
