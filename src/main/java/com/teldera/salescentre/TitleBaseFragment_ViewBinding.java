/*
 * Binds a TitleBaseFragment's six title-bar views from a source view. It throws when a required id
 * is missing or has the wrong type. For the back, right-button and right-text views it keeps a
 * reference to each view and installs a debounced listener that forwards to target.onClick. unbind
 * nulls the target's fields, removes those listeners and clears the target. It may be called only
 * once.
 */
package com.teldera.salescentre;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TitleBaseFragment_ViewBinding<T extends TitleBaseFragment> implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that the bindings have been cleared.
   */
  protected T target;

  /**
   * The clickable views are kept here so that unbind can remove their listeners.
   */
  private View commonTitleBackView;

  private View commonTitleRightButtonView;

  private View commonTitleRightTextView;

  @UiThread
  public TitleBaseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception message if the view is missing.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mCommonTitleBack' and method 'onClick'");
    target.mCommonTitleBack = Utils.castView(view, R.id.common_title_back, "field 'mCommonTitleBack'", ImageView.class);
    commonTitleBackView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive before its posted reset runs,
    // so a fast double tap cannot call removeFragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCommonTitleText = Utils.findRequiredViewAsType(source, R.id.common_title_text, "field 'mCommonTitleText'", TextView.class);
    target.mCommonSubtitleText = Utils.findRequiredViewAsType(source, R.id.common_subtitle_text, "field 'mCommonSubtitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.common_title_right_button, "field 'mCommonTitleRightButton' and method 'onClick'");
    target.mCommonTitleRightButton = Utils.castView(view, R.id.common_title_right_button, "field 'mCommonTitleRightButton'", ImageView.class);
    commonTitleRightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.common_title_right_text, "field 'mCommonTitleRightText' and method 'onClick'");
    target.mCommonTitleRightText = Utils.castView(view, R.id.common_title_right_text, "field 'mCommonTitleRightText'", TextView.class);
    commonTitleRightTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Kept as a plain View with no cast, because only its visibility is changed.
    target.mCommonTitleSP = Utils.findRequiredView(source, R.id.common_title_sp, "field 'mCommonTitleSP'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCommonTitleBack = null;
    target.mCommonTitleText = null;
    target.mCommonSubtitleText = null;
    target.mCommonTitleRightButton = null;
    target.mCommonTitleRightText = null;
    target.mCommonTitleSP = null;

    // Removing the listeners means the views no longer hold a reference to the fragment through
    // the anonymous listeners.
    commonTitleBackView.setOnClickListener(null);
    commonTitleBackView = null;
    commonTitleRightButtonView.setOnClickListener(null);
    commonTitleRightButtonView = null;
    commonTitleRightTextView.setOnClickListener(null);
    commonTitleRightTextView = null;

    this.target = null;
  }
}
