/*
 * Looks up AccountLoginFragment's views in the inflated layout and fills its fields. Two clicks
 * are wired through DebouncingOnClickListener, one to onLoginClicked and one to backToMobileLogin.
 * unbind undoes this by clearing the fields and detaching both listeners.
 */
package com.teldera.salescentre.login.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;
import com.teldera.salescentre.view.CheckableImageView;

public class AccountLoginFragment_ViewBinding<T extends AccountLoginFragment> extends TitleBaseFragment_ViewBinding<T> {
    /**
     * Keeps the next button so unbind can remove its click listener.
     */
    private View view2131165359;
    /**
     * Keeps the switch-to-mobile view for the same reason; it has no field in the fragment.
     */
    private View view2131165364;

    @UiThread
    public AccountLoginFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        // If an id is missing or has the wrong type, lookup fails with an error naming the field
        // described here.
        target.mAccountEt = Utils.findRequiredViewAsType(source, R.id.login_account, "field 'mAccountEt'", EditText.class);
        target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.login_account_password, "field 'mPasswordEt'", EditText.class);
        target.mPasswordBottom = Utils.findRequiredView(source, R.id.login_account_password_bottom, "field 'mPasswordBottom'");
        // One view is both the mNextBtn field and the onLoginClicked target.
        view = Utils.findRequiredView(source, R.id.login_account_next, "field 'mNextBtn' and method 'onLoginClicked'");
        target.mNextBtn = view;
        view2131165359 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginClicked(v);
            }
        });
        target.mPasswordToggle = Utils.findRequiredViewAsType(source, R.id.login_account_password_toggle, "field 'mPasswordToggle'", CheckableImageView.class);
        target.mProgressLayout = Utils.findRequiredView(source, R.id.login_progress_layout, "field 'mProgressLayout'");
        view = Utils.findRequiredView(source, R.id.login_account_to_mobile, "method 'backToMobileLogin'");
        view2131165364 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backToMobileLogin();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before super.unbind runs, so the fields below are cleared on the same
        // fragment.
        T target = this.target;

        super.unbind();

        target.mAccountEt = null;
        target.mPasswordEt = null;
        target.mPasswordBottom = null;
        target.mNextBtn = null;
        target.mPasswordToggle = null;
        target.mProgressLayout = null;

        // Removing the listeners means the views no longer hold a reference to the fragment.
        view2131165359.setOnClickListener(null);
        view2131165359 = null;
        view2131165364.setOnClickListener(null);
        view2131165364 = null;
    }
}
