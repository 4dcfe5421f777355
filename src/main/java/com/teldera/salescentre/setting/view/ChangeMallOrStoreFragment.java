/*
 * Lets the user pick the mall or store to work in. The list is drawn first from the copy saved in
 * preferences, with the current selection highlighted. loadData then fetches fresh mall and store
 * data, decides from it whether the user is a brand user, saves it back and redraws. Choosing a
 * different item enables the OK button, and OK saves the choice as the current mall or store,
 * posts a ChangeMallEvent and finishes the host activity.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.Store;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.setting.model.ChangeMallEvent;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.DisplayUtils;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChangeMallOrStoreFragment extends TitleBaseFragment implements MallOrStoreAdapter.OnItemActionListener {

    @BindView(R.id.recyclerview) public RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container) public SwipeRefreshLayout mSwipeContainer;

    private MallOrStoreAdapter mMallOrStoreAdapter;
    private MallOrStore mCurMallOrStore;
    /**
     * Set from the arguments, then replaced by what loadData finds in the server's store data.
     */
    private boolean mIsBrandUser = false;
    /**
     * Prevents a second loadData call while one request is still in flight.
     */
    private boolean isLoading = false;

    public static TitleBaseFragment newInstance(boolean isBrandUser) {
        Bundle args = new Bundle();
        args.putBoolean("brand_user", isBrandUser);
        TitleBaseFragment fragment = new ChangeMallOrStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle args) {
        mIsBrandUser = args.getBoolean("brand_user", false);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Pull to refresh is switched off; the listener below only spins the indicator for a while
        // without reloading.
        mSwipeContainer.setEnabled(false);

        setTitle(mIsBrandUser ? R.string.change_store : R.string.change_mall);
        setRightText(R.string.text_ok);
        // OK stays disabled until an item other than the current one is chosen.
        setRightTextEnable(false);

        mMallOrStoreAdapter = new MallOrStoreAdapter(getContext(), this);
        mRecyclerView.setAdapter(mMallOrStoreAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 10 dp above the first item and 7 dp on each side, converted to pixels for the screen
        // density.
        int horizontalPadding = DisplayUtils.dp2px(getContext(), 7);
        int topPadding = DisplayUtils.dp2px(getContext(), 10);
        RecyclerView.ItemDecoration itemDecoration = new MallOrStoreAdapter.ItemDecorationSelectMall(topPadding, horizontalPadding);
        mRecyclerView.addItemDecoration(itemDecoration);

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeContainer.setRefreshing(true);
                stopRefreshing();
            }
        });

        // Preselects the mall or store already in use, so tapping it again changes nothing.
        MallOrStore curMallOrStore = SalesApplication.getInstance().getMallOrStore();
        if (curMallOrStore != null) {
            mCurMallOrStore = curMallOrStore;
            mMallOrStoreAdapter.setSelected(curMallOrStore);
        }

        // Draws the saved list at once so the screen is not empty while loadData runs.
        List<MallOrStore> mallOrStoreList = CommonUtil.parseMallOrStore(mIsBrandUser,
                SharedPreferencesUtil.getMallOrStoreList(getContext()));
        mMallOrStoreAdapter.setData(mallOrStoreList);

        loadData();
    }

    private void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        UserInfo userInfo = SalesApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            // When user info exists, the request header is refreshed with its token before the
            // call.
            HttpUtils.getInstance().updateUserHeader(userInfo.token);
        }

        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/user/get-user-mall-data"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                if (isSuccess(json)) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String mallDataStr = data.optString("mallData");
                        String storeDataStr = data.optString("storeData");
                        List<Store> storeList = Store.parseList(storeDataStr);

                        // A non-empty store list marks a brand user. For example, an empty
                        // storeData makes mIsBrandUser false, so mallData is saved and parsed as
                        // malls instead.
                        mIsBrandUser = storeList != null && storeList.size() > 0;
                        if (!mIsBrandUser) { //自营上商城
                            storeDataStr = mallDataStr;
                        }
                        // The chosen raw string replaces the saved list, which initView reads the
                        // next time the screen opens.
                        SharedPreferencesUtil.updateMallOrStoreList(getContext(), storeDataStr);

                        List<MallOrStore> mallOrStoreList = CommonUtil.parseMallOrStore(mIsBrandUser, storeDataStr);
                        mMallOrStoreAdapter.setData(mallOrStoreList);
                    }
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                isLoading = false;
            }
        });
    }

    private void stopRefreshing() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the indicator 3000 ms after a pull.
                mSwipeContainer.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_shop;
    }

    @Override
    public void onItemClicked(final MallOrStore mallOrStore) {
        // Tapping the current choice again does nothing; a null item clears the choice, after
        // which OK does nothing.
        if (mallOrStore != null && mallOrStore.equals(mCurMallOrStore)) {
            return;
        }

        mCurMallOrStore = mallOrStore;
        setRightTextEnable(true);
        mMallOrStoreAdapter.setSelected(mallOrStore);
    }

    @Override
    protected void rightTextClicked() {
        if (mCurMallOrStore != null) {
            // The event is posted and the activity finished only if the choice was saved; on a
            // failed save the screen stays open with the choice kept.
            boolean saved = SharedPreferencesUtil.updateCurrentMallOrStore(getContext(), mCurMallOrStore.getJSONStr());
            if (saved) {
                EventBus.getDefault().post(new ChangeMallEvent(mCurMallOrStore));
                mCurMallOrStore = null;
                getActivity().finish();
            }
        }
    }

}
