/*
 * Finds the highest adapter position currently visible in a RecyclerView, for staggered, grid or
 * linear layout managers.
 */
package com.teldera.salescentre.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewHelper {

    private RecyclerViewHelper() {
    }

    public static int findLastVisibleItemPos(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastItem = 0;
        // Staggered grids report one last-visible position per span, so all spans are collected
        // and findMax picks the largest. For example, spans returning {7, 9, 8} give 9.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // 获取瀑布流manager
            StaggeredGridLayoutManager staggerManager =
                    ((StaggeredGridLayoutManager) layoutManager);
            // 获取瀑布流总列数
            int length = staggerManager.getSpanCount();
            // 声明数组
            int[] lastItems = new int[length];
            // 获取position
            staggerManager.findLastVisibleItemPositions(lastItems);
            lastItem = findMax(lastItems);
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            lastItem = gridLayoutManager.findLastVisibleItemPosition();
        } else {
            // Any other manager is treated as a LinearLayoutManager. A manager of another type
            // causes a ClassCastException here, and a missing one causes a NullPointerException on
            // the next call.
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            lastItem = manager.findLastVisibleItemPosition();
        }

        return lastItem;
    }

    /**
     * 找出数组中最大的
     *
     * @param lastItems 数组
     * @return 最大的数
     */
    public static int findMax(int[] lastItems) {
        // The maximum is seeded with the first element, so the array must be non-empty.
        int max = lastItems[0];
        for (int value : lastItems) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
