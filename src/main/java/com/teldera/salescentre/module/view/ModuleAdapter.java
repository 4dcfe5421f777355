/*
 * Shows home modules as grid cells: each cell gets the module's logo loaded by Glide, its name and
 * a badge, and a tap is forwarded to the listener. setData replaces the list wholesale and
 * refreshes every cell. Until then the adapter reports no items.
 */
package com.teldera.salescentre.module.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.teldera.salescentre.R;
import com.teldera.salescentre.home.model.Module;

import java.util.List;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.FeatureViewHolder> {
    private Context context;
    private OnFeatureItemActionListener listener;
    /**
     * Null means no data has arrived yet, which callers test with isDataListNull; an empty list
     * means a load finished with nothing in it.
     */
    private List<Module> dataList = null;

    public ModuleAdapter(Context context, OnFeatureItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_feature, parent, false);
        return new FeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        final Module module = dataList.get(position);
        Glide.with(context).load(module.logo).into(holder.logo);
        holder.title.setText(module.name);
        // Set on every bind because holders are recycled; the captured module makes the tap report
        // the item this cell currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFeatureClicked(module);
                }
            }
        });
        // Badge rule: 0 or below hides it, 1 to 99 shows the number (7 shows "7"), and 100 or more
        // shows only the dot.
        if (module.badge <= 0) {
            holder.badgeContainer.setVisibility(View.GONE);
        } else if (module.badge <= 99) {
            holder.badgeContainer.setVisibility(View.VISIBLE);
            // Both badge views are set on each branch because a recycled holder may still show the
            // other one.
            holder.badgeDot.setVisibility(View.GONE);
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText("" + module.badge);
        } else {
            holder.badgeContainer.setVisibility(View.VISIBLE);
            holder.badge.setVisibility(View.GONE);
            holder.badgeDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setData(List<Module> data) {
        dataList = data;
        // Refreshes the whole grid; no item-level changes are reported.
        notifyDataSetChanged();
    }

    public boolean isDataListNull() {
        return dataList == null;
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.logo)
        public ImageView logo;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.badgeContainer)
        public View badgeContainer;
        @BindView(R.id.badgeDot)
        public ImageView badgeDot;
        @BindView(R.id.badge)
        public TextView badge;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the tapped Module; with a null listener, taps do nothing.
     */
    public interface OnFeatureItemActionListener {
        void onFeatureClicked(Module feature);
    }
}
