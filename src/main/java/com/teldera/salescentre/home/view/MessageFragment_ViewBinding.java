/*
 * Binds MessageFragment's views from the inflated layout and wires the retry button to
 * onRefreshClicked, then undoes all of it in unbind. The constructor writes straight into the
 * fragment's public fields, so those fields cannot be made private. unbind nulls them and detaches
 * the click listener, and it works only once.
 */
package com.teldera.salescentre.home.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the retry button's listener.
   */
  private View view2131165451;

  @UiThread
  public MessageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw at bind time when an id is missing or has the wrong type,
    // naming the field or method in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingRetryLayout = Utils.findRequiredView(source, R.id.loading_retry_layout, "field 'mLoadingRetryLayout'");
    target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'mLoadingLayout'");
    target.mRetryLayout = Utils.findRequiredView(source, R.id.retry_layout, "field 'mRetryLayout'");
    target.mRetryText = Utils.findRequiredViewAsType(source, R.id.retry_msg, "field 'mRetryText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.retry_button_title, "method 'onRefreshClicked'");
    view2131165451 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling onRefreshClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mLoadingRetryLayout = null;
    target.mLoadingLayout = null;
    target.mRetryLayout = null;
    target.mRetryText = null;

    view2131165451.setOnClickListener(null);
    view2131165451 = null;

    this.target = null;
  }
}
