/*
 * Lists the roles stored by SharedPreferencesUtil.getUserRoles, one row each with the role name
 * and mall name. All the work is in initView: the roles are parsed once, an anonymous adapter is
 * built over that fixed list, and nothing loads them again while the view lives.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.Role;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色信息：每行显示角色名称和所属商场。
 */
public class RoleInfoFragment extends TitleBaseFragment {
    // 没有生成的 ViewBinding，控件在 initView 中查找
    public RecyclerView mListView;

    public static TitleBaseFragment newInstance() {
        return new RoleInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_role_info;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mListView = view.findViewById(R.id.role_list);
        showLeftButton(true);
        setTitle(R.string.role_info);
        List<Role> roles = Role.parseList(SharedPreferencesUtil.getUserRoles(getContext()));
        // A null parse result becomes an empty list, so the adapter shows no rows instead of
        // failing on size().
        final List<Role> roleList = roles == null ? new ArrayList<Role>() : roles;
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter captures roleList, which is why it is final; changes to the stored roles
        // show only when the view is built again.
        mListView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_role_info, parent, false);
                // ViewHolder is abstract, so an empty subclass holds the row.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // RecyclerView only binds positions below getItemCount, so get stays inside the
                // list.
                Role role = roleList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.role_name)).setText(role.name);
                ((TextView) holder.itemView.findViewById(R.id.role_mall_name)).setText(role.mallName);
            }

            @Override
            public int getItemCount() {
                return roleList.size();
            }
        });
    }
}
