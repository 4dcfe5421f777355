/*
 * Fills a MallViewHolder's title and selected-icon fields from the item layout and clears them on
 * unbind. It implements Unbinder directly and keeps its own target reference, which unbind clears
 * last.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class MallOrStoreAdapter$MallViewHolder_ViewBinding<T extends MallOrStoreAdapter.MallViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MallOrStoreAdapter$MallViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.select_shop_title, "field 'title'", TextView.class);
        target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.select_shop_selected, "field 'selectedIcon'", ImageView.class);
    }

    /**
     * Subclasses that override unbind must call this version.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws, so bindings can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.selectedIcon = null;

        this.target = null;
    }
}
