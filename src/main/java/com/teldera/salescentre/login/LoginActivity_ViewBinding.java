/*
 * Binds LoginActivity's version label and sends clicks on both the contract and privacy rows to
 * toContractWebview, which tells them apart by view id. unbind clears the label field and both
 * listeners, and throws if called a second time.
 */
package com.teldera.salescentre.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Both rows are kept so unbind can remove their listeners.
   */
  private View view2131165280;

  private View view2131165424;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Binding fails at once if login_version is missing from the layout or is not a TextView.
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.login_version, "field 'mVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contract_layout, "method 'toContractWebview'");
    view2131165280 = view;
    // The clicked view p0 is passed on, because toContractWebview needs its id to choose the page.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVersion = null;

    view2131165280.setOnClickListener(null);
    view2131165280 = null;
    view2131165424.setOnClickListener(null);
    view2131165424 = null;

    this.target = null;
  }
}
