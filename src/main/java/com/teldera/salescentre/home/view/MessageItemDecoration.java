/*
 * Adds a top gap above each row whose adapter view type is 1 and leaves other rows untouched; the
 * gap in pixels is fixed at construction.
 */
package com.teldera.salescentre.home.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MessageItemDecoration extends RecyclerView.ItemDecoration {
    private int titleMarginTop;

    public MessageItemDecoration(int margin) {
        this.titleMarginTop = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The adapter position is used rather than the layout position, so the type lookup matches
        // the adapter's own data.
        int pos = parent.getChildAdapterPosition(view);
        // view type 1: title item, offset from the item above
        if (adapter.getItemViewType(pos) == 1) {
            outRect.set(0, titleMarginTop, 0, 0);
        }
    }
}
