/*
 * Connects AccountSecurityFragment to its layout. Each annotated field is looked up by id and
 * assigned to the target, and the wework, password and mobile rows get click listeners that all
 * call onItemClicked. The row views are kept in fields so unbind can detach their listeners after
 * clearing the target's fields.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;

public class AccountSecurityFragment_ViewBinding<T extends AccountSecurityFragment> extends TitleBaseFragment_ViewBinding<T> {

    private View wechatLayoutView;
    private View passwordView;
    private View mobileView;

    @UiThread
    public AccountSecurityFragment_ViewBinding(T target, View view) {
        super(target, view);

        // The description string names the field or method in the error raised when a required
        // view is missing from the layout.
        target.mMobileText = Utils.findRequiredViewAsType(view, R.id.user_setting_mobile_text, "field 'mMobileText'", TextView.class);

        // The wework row is both a bound field and a click source, so one lookup serves both.
        View viewSource = Utils.findRequiredView(view, R.id.user_setting_wechat_layout, "field 'mWechatLayout' and method 'onItemClicked'");
        target.mWechatLayout = viewSource;
        wechatLayoutView = viewSource;
        // The debouncing listener collapses rapid repeat taps into one call.
        wechatLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onItemClicked(p0);
            }
        });

        target.mWechatDivider = Utils.findRequiredView(view, R.id.user_setting_wechat_divider, "field 'mWechatDivider'");
        target.mWechatAdd = Utils.findRequiredViewAsType(view, R.id.user_setting_wechat_add, "field 'mWechatAdd'", TextView.class);

        View view3 = Utils.findRequiredView(view, R.id.user_setting_password, "method 'onItemClicked'");
        passwordView = view3;
        passwordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onItemClicked(p0);
            }
        });

        View view4 = Utils.findRequiredView(view, R.id.user_setting_mobile, "method 'onItemClicked'");
        mobileView = view4;
        mobileView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onItemClicked(p0);
            }
        });
    }

    @Override public void unbind() {
        T target = this.target;

        super.unbind();

        // After this the fragment's view fields stay null until the next binding.
        target.mMobileText = null;
        target.mWechatLayout = null;
        target.mWechatDivider = null;
        target.mWechatAdd = null;
        
        wechatLayoutView.setOnClickListener(null);
        wechatLayoutView = null;
        
        passwordView.setOnClickListener(null);
        passwordView = null;
        
        mobileView.setOnClickListener(null);
        mobileView = null;
    }

}
