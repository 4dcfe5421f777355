/*
 * Feeds a list of MallOrStore items to a RecyclerView, one title row per item, and reports taps to
 * an OnItemActionListener. setData replaces the list and setSelected changes the highlighted item,
 * and each triggers a full rebind. onBindViewHolder then marks the selected row with a visible
 * icon and darker title, unless the listener is a SelectMallOrStoreFragment.
 * ItemDecorationSelectMall adds side padding to every row and top padding above the first.
 */
package com.teldera.salescentre.setting.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldera.salescentre.R;
import com.teldera.salescentre.common.model.MallOrStore;

import java.util.List;

public class MallOrStoreAdapter extends RecyclerView.Adapter<MallOrStoreAdapter.MallViewHolder> {
    private Context context;
    private OnItemActionListener actionListener;
    /**
     * Null until setData is called; getItemCount then reports 0, so no row is bound.
     */
    private List<MallOrStore> dataList;
    /**
     * Compared with equals, so a different instance equal to a list item still highlights that
     * row.
     */
    private MallOrStore curItem;

    public MallOrStoreAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.actionListener = listener;
    }

    @Override
    public MallViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_shop, viewGroup, false);
        return new MallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MallViewHolder holder, int position) {
        final MallOrStore item = dataList.get(position);
        holder.title.setText(item.name);
        // A new listener is set on each bind, so a recycled row reports its current item, not the
        // one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onItemClicked(item);
                }
            }
        });
        // When the listener is a SelectMallOrStoreFragment, icon visibility and title colour are
        // left as the inflated layout has them.
        if (actionListener == null || !(actionListener instanceof SelectMallOrStoreFragment)) {
            if (curItem != null && curItem.equals(item)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.title.setTextColor(context.getResources().getColor(R.color.grey_3c));
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
                holder.title.setTextColor(context.getResources().getColor(R.color.grey_a0));
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setData(List<MallOrStore> dataList) {
        this.dataList = dataList;
        // Rebinds every row, since no finer change notice is given.
        notifyDataSetChanged();
    }

    public void setSelected(MallOrStore item) {
        this.curItem = item;
        notifyDataSetChanged();
    }

    public class MallViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.select_shop_title)
        public TextView title;
        @BindView(R.id.select_shop_selected)
        public ImageView selectedIcon;

        public MallViewHolder(View itemView) {
            super(itemView);
            // Runs once per created holder, so binds reuse these fields instead of looking views
            // up again.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemActionListener {
        void onItemClicked(MallOrStore mall);
    }

    public static class ItemDecorationSelectMall extends RecyclerView.ItemDecoration {
        int paddingTop;
        int paddingHorizontal;

        public ItemDecorationSelectMall(int paddingTop, int paddingHorizontal) {
            this.paddingTop = paddingTop;
            this.paddingHorizontal = paddingHorizontal;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Uses the adapter position, so only the item at position 0 gets the top gap. For
            // example, paddingTop 20 and paddingHorizontal 16 give the first row a 20px top offset
            // and every row 16px on the left and right.
            int childIndex = layoutParams.getViewAdapterPosition();
            if (childIndex == 0) {
                outRect.top = paddingTop;
            }
            outRect.right = outRect.left = paddingHorizontal;
        }
    }
}
