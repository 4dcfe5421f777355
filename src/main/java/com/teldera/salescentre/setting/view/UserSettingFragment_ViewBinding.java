/*
 * Binds a UserSettingFragment to its inflated layout. The constructor looks up each required view,
 * assigns the fragment's five view fields, and attaches click listeners that forward to
 * toContractWebview or onItemClicked. The eight view fields keep the clicked views so that unbind
 * can remove their listeners. unbind clears the fragment's fields, detaches every listener and
 * drops the target; a second call throws IllegalStateException.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class UserSettingFragment_ViewBinding<T extends UserSettingFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  protected T target;

  private View view2131165598;

  private View view2131165424;

  private View view2131165280;

  private View view2131165601;

  private View view2131165603;

  private View view2131165607;

  private View view2131165611;

  private View view2131165602;

  @UiThread
  public UserSettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that gets a listener, so it can be stored in the matching field.
    View view;
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.user_setting_name_text, "field 'mNameText'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.user_setting_avatar_img, "field 'mAvatar'", ImageView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.user_setting_version, "field 'mVersion'", TextView.class);
    // findRequiredView throws if the id is missing from the layout, and the quoted text names the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.user_setting_message_notification, "field 'mNotificationItem' and method 'onItemClicked'");
    target.mNotificationItem = view;
    // The notification row is both a fragment field and a click target, so it is also kept here
    // for unbind.
    view2131165603 = view;
    // DebouncingOnClickListener drops repeated clicks that come before the next frame, so a fast
    // double tap calls onItemClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    target.mNotificationItemDivider = Utils.findRequiredView(source, R.id.user_setting_message_notification_divider, "field 'mNotificationItemDivider'");
    // The contract and privacy rows share toContractWebview, which picks the page from the clicked
    // view's id.
    view = Utils.findRequiredView(source, R.id.contract_layout, "method 'toContractWebview'");
    view2131165280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toContractWebview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_layout, "method 'toContractWebview'");
    view2131165424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toContractWebview(p0);
      }
    });
    // The remaining five rows all go to onItemClicked, which switches on the view id.
    view = Utils.findRequiredView(source, R.id.user_setting_avatar_layout, "method 'onItemClicked'");
    view2131165601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_setting_name, "method 'onItemClicked'");
    view2131165607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_setting_role_info, "method 'onItemClicked'");
    view2131165611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_setting_account_security, "method 'onItemClicked'");
    view2131165598 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_setting_logout, "method 'onItemClicked'");
    view2131165602 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the old view hierarchy be released even while the
    // fragment lives on.
    target.mNameText = null;
    target.mAvatar = null;
    target.mVersion = null;
    target.mNotificationItem = null;
    target.mNotificationItemDivider = null;

    // Removing each listener breaks the reference from the view back to the fragment.
    view2131165603.setOnClickListener(null);
    view2131165603 = null;
    view2131165280.setOnClickListener(null);
    view2131165280 = null;
    view2131165424.setOnClickListener(null);
    view2131165424 = null;
    view2131165601.setOnClickListener(null);
    view2131165601 = null;
    view2131165607.setOnClickListener(null);
    view2131165607 = null;
    view2131165611.setOnClickListener(null);
    view2131165611 = null;
    view2131165598.setOnClickListener(null);
    view2131165598 = null;
    view2131165602.setOnClickListener(null);
    view2131165602 = null;

    // Cleared last, so the guard above trips on any later call.
    this.target = null;
  }
}
