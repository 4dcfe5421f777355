/*
 * Connects a HomeActivity's view fields and click handlers to views found under a source view, and
 * undoes that in unbind. The constructor looks up each required view by id, casts it where the
 * target has a field for it, and stores it there. For each clickable view it also keeps a private
 * reference and installs a DebouncingOnClickListener that forwards to a target method. unbind
 * clears the target's fields, detaches every stored listener and drops the target, so a second
 * call throws IllegalStateException.
 */
package com.teldera.salescentre.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; a null value here is what marks the
   * bindings as already cleared.
   */
  protected T target;

  /**
   * Each view2131230957-style field holds exactly one view that was given a click listener, so
   * unbind can detach it; views without listeners are not kept here.
   */
  private View view2131230957;

  private View view2131231007;

  private View view2131231001;

  private View view2131230934;

  private View view2131231031;

  private View view2131231000;

  private View view2131230999;

  private View view2131230998;

  private View view2131230818;

  private View view2131230817;

  private View view2131231022;

  /**
   * The description strings passed to Utils name the field and method being bound, so a missing or
   * wrongly typed view can be reported by name.
   */
  @UiThread
  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text_center, "field 'mTitleText'", TextView.class);
    target.mTitleArrow = Utils.findRequiredViewAsType(source, R.id.title_down_arrow, "field 'mTitleArrow'", ImageView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", RelativeLayout.class);
    // Lookup and cast are split here because the same view is needed twice: cast for the target
    // field and kept raw for the listener.
    view = Utils.findRequiredView(source, R.id.invite_code, "field 'mInviteEntry' and method 'onInviteEntryClicked'");
    target.mInviteEntry = Utils.castView(view, R.id.invite_code, "field 'mInviteEntry'", LinearLayout.class);
    view2131230957 = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap runs
    // onInviteEntryClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteEntryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.official_site, "field 'mSiteEntry' and method 'onSiteEntryClicked'");
    target.mSiteEntry = Utils.castView(view, R.id.official_site, "field 'mSiteEntry'", LinearLayout.class);
    view2131231007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSiteEntryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.store_entry, "field 'mStoreEntry' and method 'onStoreEntryClicked'");
    target.mStoreEntry = Utils.castView(view, R.id.store_entry, "field 'mStoreEntry'", LinearLayout.class);
    view2131231001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoreEntryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_entry, "field 'mOrderEntry' and method 'onOrderEntryClicked'");
    target.mOrderEntry = Utils.castView(view, R.id.order_entry, "field 'mOrderEntry'", LinearLayout.class);
    view2131230934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderEntryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pick_up_scan_entry, "field 'mPickScanEntry' and method 'scanPickUp'");
    target.mPickScanEntry = Utils.castView(view, R.id.pick_up_scan_entry, "field 'mPickScanEntry'", LinearLayout.class);
    view2131231031 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanPickUp();
      }
    });
    // All three tab layouts route to the same target.onClick and pass the clicked view p0, since
    // one handler serves every tab.
    view = Utils.findRequiredView(source, R.id.tab_home_layout, "field 'mTabHomeLayout' and method 'onClick'");
    target.mTabHomeLayout = Utils.castView(view, R.id.tab_home_layout, "field 'mTabHomeLayout'", RelativeLayout.class);
    view2131231000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_module_layout, "field 'mTabModuleLayout' and method 'onClick'");
    target.mTabModuleLayout = Utils.castView(view, R.id.tab_module_layout, "field 'mTabModuleLayout'", RelativeLayout.class);
    view2131230999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_user_setting_layout, "field 'mTabUserSettingLayout' and method 'onClick'");
    target.mTabUserSettingLayout = Utils.castView(view, R.id.tab_user_setting_layout, "field 'mTabUserSettingLayout'", RelativeLayout.class);
    view2131230998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // layoutTab is only bound as a field and gets no listener, so it has no stored view2131...
    // reference.
    target.layoutTab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layoutTab'", ViewGroup.class);
    // icon_right, icon_left and title_layout get a listener but no target field, so the stored
    // view field is the binding's only reference to them.
    view = Utils.findRequiredView(source, R.id.icon_right, "method 'onScanClicked'");
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_left, "method 'onMenuClicked'");
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.title_layout, "method 'onTitleClicked'");
    view2131231022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleText = null;
    target.mTitleArrow = null;
    target.mDrawerLayout = null;
    target.mDrawerLeft = null;
    target.mContentLayout = null;
    target.mInviteEntry = null;
    target.mSiteEntry = null;
    target.mStoreEntry = null;
    target.mOrderEntry = null;
    target.mPickScanEntry = null;
    target.mTabHomeLayout = null;
    target.mTabModuleLayout = null;
    target.mTabUserSettingLayout = null;
    target.layoutTab = null;

    // Removing each listener drops the anonymous listener, which holds the final target, so views
    // that outlive the activity stop keeping it reachable.
    view2131230957.setOnClickListener(null);
    view2131230957 = null;
    view2131231007.setOnClickListener(null);
    view2131231007 = null;
    view2131231001.setOnClickListener(null);
    view2131231001 = null;
    view2131230934.setOnClickListener(null);
    view2131230934 = null;
    view2131231031.setOnClickListener(null);
    view2131231031 = null;
    view2131231000.setOnClickListener(null);
    view2131231000 = null;
    view2131230999.setOnClickListener(null);
    view2131230999 = null;
    view2131230998.setOnClickListener(null);
    view2131230998 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;
    view2131231022.setOnClickListener(null);
    view2131231022 = null;

    // Cleared last; the null check at the top relies on it to reject a repeated unbind.
    this.target = null;
  }
}
