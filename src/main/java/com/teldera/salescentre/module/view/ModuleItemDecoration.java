/*
 * Adds a top margin above the cells at adapter positions 0 to 2, which push the first row of a
 * three-column grid down from the top.
 */
package com.teldera.salescentre.module.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ModuleItemDecoration extends RecyclerView.ItemDecoration {
    private int headerMarginTop;

    public ModuleItemDecoration(int headerMarginTop) {
        this.headerMarginTop = headerMarginTop;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        //第一行需要距顶部一定距离
        if (position <= 2) {
            // Other cells keep the zero offsets RecyclerView hands in.
            outRect.set(0, headerMarginTop, 0, 0);
        }
    }
}
