/*
 * Fills a FeatureViewHolder's five view fields from its item view and nulls them on unbind. Every
 * lookup is required, so an item layout lacking any of these ids fails when the holder is bound.
 */
package com.teldera.salescentre.module.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class ModuleAdapter$FeatureViewHolder_ViewBinding<T extends ModuleAdapter.FeatureViewHolder> implements Unbinder {
  /**
   * Null after unbind; this is what marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public ModuleAdapter$FeatureViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.badgeContainer = Utils.findRequiredView(source, R.id.badgeContainer, "field 'badgeContainer'");
    target.badgeDot = Utils.findRequiredViewAsType(source, R.id.badgeDot, "field 'badgeDot'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.logo = null;
    target.title = null;
    target.badgeContainer = null;
    target.badgeDot = null;
    target.badge = null;

    // Cleared last so that any later unbind hits the check above.
    this.target = null;
  }
}
