/*
 * Attaches MobileLoginFragment's pager and progress overlay to their views and wires the title
 * back button to onBackBtnClicked. unbind nulls those fields and removes the click listener after
 * the parent binding has unbound.
 */
package com.teldera.salescentre.login.view;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;
import com.teldera.salescentre.view.NonSwipeAbleViewPager;

public class MobileLoginFragment_ViewBinding<T extends MobileLoginFragment> extends TitleBaseFragment_ViewBinding<T> {
  /**
   * Held only so unbind can remove the click listener after the fragment fields are cleared.
   */
  private View commonTitleBackView;

  @UiThread
  public MobileLoginFragment_ViewBinding(final T target, View source) {
    super(target, source);

    target.mPagerContainer = Utils.findRequiredViewAsType(source, R.id.mobile_login_container, "field 'mPagerContainer'", NonSwipeAbleViewPager.class);
    target.mProgressLayout = Utils.findRequiredView(source, R.id.login_progress_layout, "field 'mProgressLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.common_title_back, "method 'onBackBtnClicked'");
    commonTitleBackView = view;
    // Debounced listener, so a burst of taps within one frame runs onBackBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    target.mPagerContainer = null;
    target.mProgressLayout = null;

    commonTitleBackView.setOnClickListener(null);
    commonTitleBackView = null;
  }
}
