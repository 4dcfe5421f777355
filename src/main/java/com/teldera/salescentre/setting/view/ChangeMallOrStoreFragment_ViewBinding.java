/*
 * Binds ChangeMallOrStoreFragment's list and its pull-to-refresh container by ID after the base
 * title bindings, and clears both fields on unbind. Each lookup fails with an exception naming the
 * field if the ID is absent or the view has another type.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;

public class ChangeMallOrStoreFragment_ViewBinding<T extends com.teldera.salescentre.setting.view.ChangeMallOrStoreFragment>
        extends TitleBaseFragment_ViewBinding<T> {
    @UiThread
    public ChangeMallOrStoreFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local before super.unbind() so these fields can still be
        // cleared afterwards.
        T target = this.target;

        super.unbind();

        target.mRecyclerView = null;
        target.mSwipeContainer = null;
    }
}
