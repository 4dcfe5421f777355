/*
 * Binds InputMobileFragment's input, submit text and description by ID after the base title
 * bindings. Submit clicks go through a debouncing listener to onSubmitClicked. The submit view is
 * also kept separately so unbind can detach its listener after the target's fields are cleared.
 * mTitle has no binding here.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;
import com.teldera.salescentre.view.ClearEditText;

public class InputMobileFragment_ViewBinding<T extends InputMobileFragment> extends TitleBaseFragment_ViewBinding<T> {
    /**
     * Held only so unbind can remove the click listener set in the constructor.
     */
    private View submitView;

    @UiThread
    public InputMobileFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mMobileInput = Utils.findRequiredViewAsType(source, R.id.input_mobile_input, "field 'mMobileInput'", ClearEditText.class);
        View view2 = Utils.findRequiredView(source,R.id.input_mobile_submit, "field 'mSubmitTxt' and method 'onSubmitClicked'");
        target.mSubmitTxt = Utils.castView(view2, R.id.input_mobile_submit, "field 'mSubmitTxt'", TextView.class);
        submitView=view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSubmitClicked(view);
            }
        });

        target.mDesc = Utils.findRequiredViewAsType(source, R.id.input_mobile_desc, "field 'mDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        // Read into a local before super.unbind() so these fields can still be cleared afterwards.
        T target = this.target;

        super.unbind();

        target.mMobileInput = null;
        target.mSubmitTxt = null;
        target.mDesc = null;

        submitView.setOnClickListener(null);
        submitView = null;

    }
}
