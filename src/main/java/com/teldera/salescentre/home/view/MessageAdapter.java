/*
 * Binds Message rows, and each row's viewType indexes a layout table. Every row sets its text;
 * greetings also set info, and categories load an icon through Glide. Only message rows pass
 * clicks to the listener. setData replaces the whole list and refreshes it.
 */
package com.teldera.salescentre.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldera.salescentre.R;
import com.teldera.salescentre.home.model.Message;

import java.util.List;

/**
 * Message feed adapter; the row layout follows Message.viewType: 0 greeting, 1 category,
 * 2 message, 3 empty text, 4 notice.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    /**
     * The order matters because viewType is the index. A type outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException when the row is inflated.
     */
    private static final int[] LAYOUTS = {
            R.layout.item_message_greeting,
            R.layout.item_message_category,
            R.layout.item_message,
            R.layout.item_message_empty,
            R.layout.item_message_notice
    };

    private Context context;
    private OnFeatureItemActionListener listener;
    /**
     * Null until setData is called, so callers can tell "not loaded" from an empty feed.
     */
    private List<Message> dataList = null;

    public MessageAdapter(Context context, OnFeatureItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for valid positions, and getItemCount is 0 while the list is
        // null, so the list is set by the time this runs.
        return dataList.get(position).viewType;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LAYOUTS[viewType], parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        final Message msg = dataList.get(position);
        holder.text.setText(msg.text);
        if (msg.viewType == 0) {
            holder.info.setText(msg.info);
        } else if (msg.viewType == 1) {
            Glide.with(context).load(msg.icon).into(holder.icon);
        } else if (msg.viewType == 2) {
            // Holders are pooled by view type, so a type-2 holder is only rebound as type 2. Each
            // bind replaces the listener with one for the current message.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMessageClicked(msg);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing shows before setData.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Keeps the given list reference without copying it; passing null returns the adapter to its
     * not-loaded state.
     */
    public void setData(List<Message> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    /**
     * True only before setData is first called, or after setData(null).
     */
    public boolean isDataListNull() {
        return dataList == null;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView info;
        public ImageView icon;

        public MessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.message_text);
            info = itemView.findViewById(R.id.message_info);
            icon = itemView.findViewById(R.id.message_icon);
        }
    }

    public interface OnFeatureItemActionListener {
        void onMessageClicked(Message msg);
    }
}
