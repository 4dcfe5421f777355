/*
 * Connects SetPasswordFragment's password field and next button to the layout. Clicks on the next
 * and show-password views are routed to toNextPage and onPasswordDisplayClicked. Both listener
 * views are kept in fields, so unbind can detach their listeners after clearing the target's
 * fields.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;

public class SetPasswordFragment_ViewBinding<T extends SetPasswordFragment> extends
        TitleBaseFragment_ViewBinding<T> {
    private View nextView;
    private View passwordDisplayView;

    @UiThread
    public SetPasswordFragment_ViewBinding(final T target, View source) {
        super(target, source);

        target.mPasswordET = Utils.findRequiredViewAsType(source, R.id.set_password_input, "field 'mPasswordET'", EditText.class);
        View view;
        // The next button is stored as a plain View, so it is assigned to mNextBtn without a cast.
        view = Utils.findRequiredView(source, R.id.set_profile_password_next, "field 'mNextBtn' and method 'toNextPage'");
        target.mNextBtn = view;
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toNextPage();
            }
        });
        // The show-password view is bound only for clicks. The fragment has no field for it and
        // gets it as the click argument instead.
        view = Utils.findRequiredView(source, R.id.set_password_display, "method 'onPasswordDisplayClicked'");
        passwordDisplayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is cast to ImageView before the call, so this id must refer to
                // an ImageView or the click fails with a cast error.
                target.onPasswordDisplayClicked((ImageView) Utils.castParam(p0, "doClick", 0, "onPasswordDisplayClicked", 0, ImageView.class));
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        super.unbind();

        target.mPasswordET = null;
        target.mNextBtn = null;

        nextView.setOnClickListener(null);
        nextView = null;
        passwordDisplayView.setOnClickListener(null);
        passwordDisplayView = null;
    }
}
