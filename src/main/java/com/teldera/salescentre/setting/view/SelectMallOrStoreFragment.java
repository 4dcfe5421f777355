/*
 * Shows a list of malls or, for brand users, stores, parsed from a string passed in the arguments,
 * and lets the user pick one as the current selection. newInstance stores the list string and the
 * brand-user flag in the arguments. initArgs reads them back, and initView uses them to choose the
 * title, parse the list and fill the adapter. A tapped row comes back through onItemClicked, which
 * saves it to shared preferences. Only if that save succeeds does it pass the item to a
 * LoginActivity or SettingActivity host.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.setting.SettingActivity;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.DisplayUtils;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * Serves as the adapter's item listener, so taps on rows arrive in onItemClicked.
 */
public class SelectMallOrStoreFragment extends TitleBaseFragment implements MallOrStoreAdapter.OnItemActionListener {

    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout mSwipeContainer;

    private MallOrStoreAdapter mMallOrStoreAdapter;

    private String mDataListStr = null;
    private String mStoreListStr = null;
    /**
     * Chooses the title and is passed to CommonUtil.parseMallOrStore: true gives the store title,
     * false the mall title.
     */
    private boolean mIsBrandUser = false;

    /**
     * The keys "data_list" and "brand_user" must match the ones initArgs reads; a missing flag
     * falls back to false there.
     */
    public static TitleBaseFragment newInstance(boolean brandUser, String dataList) {
        Bundle args = new Bundle();
        args.putString("data_list", dataList);
        args.putBoolean("brand_user", brandUser);
        TitleBaseFragment fragment = new SelectMallOrStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_shop;
    }

    @Override
    protected void initArgs(Bundle args) {
        mDataListStr = args.getString("data_list");
        mIsBrandUser = args.getBoolean("brand_user", false);
    }

    @Override
    protected void initView(View rootView, Bundle state) {
        // Pull-to-refresh starts disabled, so the refresh listener below only fires if something
        // enables the container again.
        mSwipeContainer.setEnabled(false);

        setTitle(mIsBrandUser ? R.string.select_login_store : R.string.select_login_mall);

        mMallOrStoreAdapter = new MallOrStoreAdapter(getContext(), this);
        mRecyclerView.setAdapter(mMallOrStoreAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The item decoration gets 7dp horizontal and 10dp top spacing, converted to pixels for
        // the current screen density.
        int horizontalPadding = DisplayUtils.dp2px(getContext(), 7.0F);
        int topPadding = DisplayUtils.dp2px(getContext(), 10.0F);
        mRecyclerView.addItemDecoration(new MallOrStoreAdapter.ItemDecorationSelectMall(topPadding, horizontalPadding));

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is reloaded here: the spinner is shown, and stopRefreshing hides it
                // again later.
                mSwipeContainer.setRefreshing(true);
                stopRefreshing();
            }
        });

        List<MallOrStore> list = CommonUtil.parseMallOrStore(mIsBrandUser, mDataListStr);
        mMallOrStoreAdapter.setData(list);
    }

    /**
     * new Handler() binds to the calling thread's looper, which is the main thread when called
     * from the refresh callback. The spinner is switched off after 3000 ms.
     */
    private void stopRefreshing() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeContainer.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void onItemClicked(MallOrStore mallOrStore) {
        String itemStr = mallOrStore.getJSONStr();
        LogUtil.w("SelectMallOrStoreFragment >>> itemStr:" + itemStr);
        // The host is told only after the selection has been stored. A failed save, or a host of
        // any other type, leaves the screen as it is with no message.
        if (SharedPreferencesUtil.updateCurrentMallOrStore(getContext(), itemStr)) {
            if (getHostActivity() instanceof LoginActivity) {
                ((LoginActivity) getHostActivity()).onSelectItemDone(itemStr);
            } else if (getHostActivity() instanceof SettingActivity) {
                ((SettingActivity) getHostActivity()).onSelectItemDone(itemStr);
            }
        }
    }
}
