/*
 * Shows the server's push-notification settings in a list and saves each switch change back.
 * initView attaches the adapter and calls loadSettings, which replaces mSettings from the
 * response's "data" array and refreshes the list. A switch change goes through saveSetting, which
 * posts the item's id with "1" or "0" and then reloads the whole list after both success and
 * failure, so the switches settle on what the server returns. The adapter keeps no copy and reads
 * mSettings on every call, so swapping the list and notifying is the whole refresh.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.setting.model.NotificationSetting;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知设置：标题行作分组，其余行是开关，改动即保存到服务器。
 */
public class MessageNotificationFragment extends TitleBaseFragment {
    // 没有生成的 ViewBinding，控件在 initView 中查找
    public RecyclerView mListView;

    /**
     * Starts empty, so the list shows no rows before the first load; each load replaces this list
     * rather than editing it.
     */
    private List<NotificationSetting> mSettings = new ArrayList<>();
    private SettingAdapter mAdapter = new SettingAdapter();

    public static TitleBaseFragment newInstance() {
        return new MessageNotificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_notification;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mListView = view.findViewById(R.id.notification_list);
        showLeftButton(true);
        setTitle(R.string.message_notification);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setAdapter(mAdapter);
        // Loads only after the adapter is attached, so the notify on response reaches the list.
        loadSettings();
    }

    private void loadSettings() {
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/setting/push-info"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                // Keeps the current rows unless isSuccess accepts the reply and the list view has
                // been found.
                if (isSuccess(json) && mListView != null) {
                    mSettings = NotificationSetting.parseList(json.optJSONArray("data"));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Saves one switch state; the reply is not used to patch the row, and the list is fetched
     * again instead.
     */
    private void saveSetting(final NotificationSetting setting, final boolean checked) {
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/setting/save-push-info"))
                .addParam("id", setting.id)
                .addParam("value", checked ? "1" : "0");
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                isSuccess(json);
                // 以服务器保存后的状态为准
                loadSettings();
            }

            @Override
            public void onFail(NetResponse response, Exception exception) {
                // On failure the base handling runs first, then the reload puts a switch the user
                // flipped back to the value the server still holds.
                super.onFail(response, exception);
                loadSettings();
            }
        });
    }

    private class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Title rows are view type 1 and switch rows 0; onCreateViewHolder picks the layout by
            // the same numbers.
            return mSettings.get(position).isTitle() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.item_notification_title : R.layout.item_notification_switch;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the
            // inflated row.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final NotificationSetting setting = mSettings.get(position);
            ((TextView) holder.itemView.findViewById(R.id.notification_name)).setText(setting.name);
            // Title rows have no switch, so binding ends after the name.
            if (setting.isTitle()) {
                return;
            }
            SwitchCompat switchView = holder.itemView.findViewById(R.id.notification_switch);
            // A recycled row still holds the listener of its earlier item; removing it before
            // setChecked stops the bind itself from saving that earlier item with the new row's
            // state.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(setting.checked());
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setting is captured per bind, so the save goes to the item this row shows
                    // now.
                    saveSetting(setting, isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSettings.size();
        }
    }
}
