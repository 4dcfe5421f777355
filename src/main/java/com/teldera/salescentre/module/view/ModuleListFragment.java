/*
 * Loads the home module list from the site home endpoint and shows it in a three-column grid. A
 * shared area switches between a loading spinner, a retry message and an empty-list message.
 * loadData is the single entry point: initView and the retry button call it with the spinner, and
 * each later onResume calls it quietly to refresh. isLoading keeps one request in flight, and a
 * failure covers the grid only when no list has been shown yet.
 */
package com.teldera.salescentre.module.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.BaseFragment;
import com.teldera.salescentre.R;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.home.model.Module;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.utils.CommonUtil;

import java.util.List;

import org.json.JSONObject;

public class ModuleListFragment extends BaseFragment implements ModuleAdapter.OnFeatureItemActionListener {
    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerView;
    @BindView(R.id.loading_retry_layout)
    public View mLoadingRetryLayout;
    @BindView(R.id.loading_layout)
    public View mLoadingLayout;
    @BindView(R.id.retry_layout)
    public View mRetryLayout;
    @BindView(R.id.retry_msg)
    public TextView mRetryText;
    @BindView(R.id.retry_button_title)
    public View mRetryBtn;


    /**
     * True from the start of a request until its onFinish; loadData does not send another request
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * Skips the onResume refresh that would otherwise follow initView's first load straight away.
     */
    private boolean mInit = true;
    private ModuleAdapter mHomeAdapter;

    public ModuleListFragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance() {
        return new ModuleListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_list;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        mHomeAdapter = new ModuleAdapter(getContext(), this);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A 20 dp margin, converted to pixels, sits above the first row.
        mRecyclerView.addItemDecoration(new ModuleItemDecoration(CommonUtil.dip2px(20.0F)));
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reload the list without the spinner, so the current grid stays visible
        // during the refresh.
        if (!mInit) {
            loadData(false);
        }
        mInit = false;
    }

    @Override
    protected void onVisible() {
        ((HomeActivity)getHostActivity()).switchTab(HomeActivity.TAB_MODULE);
    }

    @OnClick(R.id.retry_button_title)
    public void onRefreshClicked() {
        loadData(true);
    }

    private void loadData(final boolean showLoading) {
        if (isLoading) {
            // A call that wants the spinner while a request is pending shows it only if nothing
            // has been loaded yet, and starts no second request.
            if (showLoading && mHomeAdapter.isDataListNull()) {
                showLoadingDialog();
            }
            return;
        }
        isLoading = true;
        if (showLoading) {
            showLoadingDialog();
        }
        CommonUtil.updateRequestHeaders();
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/site/home"))
                .addParam("device_type", "android");
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(showLoading) {
            @Override
            public void onResponse(JSONObject resp, NetResponse response) {
                // The reply may arrive after the fragment is detached; its views and host are not
                // touched then.
                if (!isAdded()) {
                    return;
                }
                if (isSuccess(resp)) {
                    JSONObject data = resp.optJSONObject("data");
                    ((HomeActivity)getHostActivity()).checkPrivilege(data);
                    if (data != null && data.has("list")) {
                        List<Module> modules = Module.parseList(data.optString("list"));
                        mHomeAdapter.setData(modules);
                        // An empty parsed list shows the no-modules message; otherwise the grid is
                        // revealed.
                        updateLoadingRetry(true, response.getCode(), modules != null && modules.isEmpty());
                    }
                } else if (mHomeAdapter.isDataListNull()) {
                    // As in onFail, modules already shown stay.
                    updateLoadingRetry(false, response.getCode(), false);
                }
            }

            @Override
            public void onFail(NetResponse response, Exception e) {
                super.onFail(response, e);
                int code = response.getCode();
                if (!isAdded()) {
                    return;
                }
                // With modules already shown, a failed refresh leaves them in place.
                if (mHomeAdapter.isDataListNull()) {
                    updateLoadingRetry(false, code, false);
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                // Cleared even while detached, so the fragment loads again once attached.
                isLoading = false;
            }
        });
    }

    /**
     * Picks one of three states in priority order: empty list, data ready, then error. With no
     * data, code -1 shows the network-problem text and code 500 shows the request-failed text,
     * both with the retry button.
     */
    private void updateLoadingRetry(boolean dataReady, int code, boolean isEmptyList) {

        if (isEmptyList) {
            mRecyclerView.setVisibility(View.GONE);
            mLoadingRetryLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.VISIBLE);
            mRetryText.setText(R.string.no_modules);
            mRetryBtn.setVisibility(View.GONE);
        } else if (dataReady) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingRetryLayout.setVisibility(View.GONE);
        } else {
            if (code < 0) {
                mRetryText.setText(R.string.network_problem);
            } else {
                mRetryText.setText(R.string.request_failed);
            }
            mRecyclerView.setVisibility(View.GONE);
            mLoadingRetryLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.VISIBLE);
            // Shown again here because the empty-list state hides it.
            mRetryBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also hides the grid, so it is used only for loads that ask for the spinner, not for quiet
     * refreshes.
     */
    private void showLoadingDialog() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadingRetryLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFeatureClicked(Module module) {
        // Only this uniqueId goes to the scanner; every other module opens through toRNModule with
        // its raw JSON.
        if ("app_scan_member_code".equals(module.uniqueId)) {
            ((HomeActivity)getHostActivity()).scanMemberCode();
        } else {
            ((HomeActivity)getHostActivity()).toRNModule(module.jsonStr, null);
        }
    }
}
