/*
 * Binds ModuleListFragment's recycler view, loading and retry areas, message text and retry
 * button, and routes retry taps to onRefreshClicked. unbind nulls every one of those fragment
 * fields and removes the click listener, so the fragment no longer holds the destroyed views.
 */
package com.teldera.salescentre.module.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

/**
 * Binds the fragment's six views. The retry button is both a field and the click target for
 * onRefreshClicked.
 */
public class ModuleListFragment_ViewBinding<T extends ModuleListFragment> implements Unbinder {
  /**
   * Cleared at the end of unbind; a null value makes a repeat call throw.
   */
  protected T target;

  /**
   * Kept apart from the fragment's field so the listener can still be removed after mRetryBtn is
   * nulled.
   */
  private View retryBtnView;

  @UiThread
  public ModuleListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingRetryLayout = Utils.findRequiredView(source, R.id.loading_retry_layout, "field 'mLoadingRetryLayout'");
    target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'mLoadingLayout'");
    target.mRetryLayout = Utils.findRequiredView(source, R.id.retry_layout, "field 'mRetryLayout'");
    target.mRetryText = Utils.findRequiredViewAsType(source, R.id.retry_msg, "field 'mRetryText'", TextView.class);
    View view;
    // A single lookup serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.retry_button_title, "field 'mRetryBtn' and method 'onRefreshClicked'");
    target.mRetryBtn = view;
    retryBtnView = view;
    // Debounced, so a burst of taps within one frame starts only one onRefreshClicked; loadData
    // also ignores calls while a request is pending.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mLoadingRetryLayout = null;
    target.mLoadingLayout = null;
    target.mRetryLayout = null;
    target.mRetryText = null;
    target.mRetryBtn = null;

    retryBtnView.setOnClickListener(null);
    retryBtnView = null;

    this.target = null;
  }
}
