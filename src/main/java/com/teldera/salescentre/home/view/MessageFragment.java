/*
 * Shows a message list fetched from the /home/census endpoint in a RecyclerView, with a shared
 * loading/retry panel shown in place of the list while loading or after a failure. initView builds
 * the adapter and runs the first load with the panel; each later onResume reloads quietly, and the
 * retry button reloads with the panel. loadData blocks overlapping requests with isLoading, which
 * only onFinish clears. A successful body becomes a Message list with a greeting row first and an
 * optional notice second, which replaces the adapter data; row clicks are forwarded to
 * HomeActivity.
 */
package com.teldera.salescentre.home.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.home.model.LocalModule;
import com.teldera.salescentre.home.model.Message;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.utils.CommonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives row clicks from MessageAdapter through onMessageClicked; the public view fields are
 * filled in by MessageFragment_ViewBinding.
 */
public class MessageFragment extends BaseFragment implements MessageAdapter.OnFeatureItemActionListener {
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

    private MessageAdapter mMsgAdapter;
    /**
     * True from the moment a request is sent until its onFinish runs; loadData sends nothing while
     * it is set.
     */
    private boolean isLoading = false;
    /**
     * Lets onResume skip the first resume, because initView has already started the first load.
     */
    private boolean mInit = true;

    public static BaseFragment newInstance(){
        return new MessageFragment();
    }

    @Override
    protected void initView(View parent, Bundle bundle) {
        // The adapter must exist before loadData runs, since loadData and its callbacks query it
        // through isDataListNull.
        mMsgAdapter = new MessageAdapter(getContext(), this);
        mRecyclerView.setAdapter(mMsgAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing for title rows comes from MessageItemDecoration, given the pixel value
        // CommonUtil.dip2px returns for 11.
        mRecyclerView.addItemDecoration(new MessageItemDecoration(CommonUtil.dip2px(11)));
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from another screen, reload without the loading panel
        // and, because BaseJsonCallback then gets false, without failure toasts.
        if (!mInit) {
            loadData(false);
        }
        mInit = false;
    }

    /**
     * Selects the home tab on the host whenever this fragment becomes visible; the cast requires
     * the host to be a HomeActivity.
     */
    @Override
    protected void onVisible() {
        ((HomeActivity)getHostActivity()).switchTab(HomeActivity.TAB_HOME);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @OnClick(R.id.retry_button_title)
    public void onRefreshClicked() {
        loadData(true);
    }

    /**
     * showLoading decides both whether the panel replaces the list and, passed as the
     * BaseJsonCallback showError flag, whether failures produce toasts.
     */
    private void loadData(boolean showLoading) {
        if (isLoading) {
            // With a request already in flight, a caller asking for the panel only gets it when no
            // list has been shown yet; no second request is made.
            if (showLoading && mMsgAdapter.isDataListNull()) {
                showLoadingDialog();
            }
            return;
        }
        isLoading = true;
        if (showLoading) {
            showLoadingDialog();
        }
        CommonUtil.updateRequestHeaders();
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/home/census"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(showLoading) {
            @Override
            public void onResponse(JSONObject response, NetResponse netResponse) {
                // The reply can arrive after the fragment is detached, when getString and the
                // bound views cannot be used, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                if (isSuccess(response)) {
                    JSONObject data = response.optJSONObject("data");
                    // A success body without data.list leaves an existing list in place; the retry
                    // panel appears only when nothing has been shown yet.
                    if (data == null || !data.has("list")) {
                        if (mMsgAdapter.isDataListNull()) {
                            updateLoadingRetry(false, netResponse.getCode());
                        }
                        return;
                    }
                    List<Message> msgList = Message.parseList(data.optString("list"));
                    // An empty list still renders: one placeholder row of view type 3 with the
                    // empty_msg text is added.
                    if (msgList.size() <= 0) {
                        Message msg = new Message();
                        msg.viewType = 3;
                        msg.text = getString(R.string.empty_msg);
                        msgList.add(msg);
                    }
                    UserInfo userInfo = SalesApplication.getInstance().getUserInfo();
                    // The greeting row, view type 0, goes to index 0 with the user's name and the
                    // server's greeting text.
                    Message msg = new Message();
                    msg.viewType = 0;
                    msg.text = getString(R.string.hi_user, userInfo.userName);
                    msg.info = data.optString("greeting");
                    msgList.add(0, msg);
                    // A notice, when parseNotice returns one, takes index 1, so two parsed
                    // messages end up as greeting, notice, message, message, and an empty list as
                    // greeting, notice, placeholder.
                    msg = Message.parseNotice(data.optString("wtm_notice"));
                    if (msg != null) {
                        msgList.add(1, msg);
                    }
                    mMsgAdapter.setData(msgList);
                    updateLoadingRetry(true, netResponse.getCode());
                } else if (mMsgAdapter.isDataListNull()) {
                    // As in onFail, a list already on screen stays visible.
                    updateLoadingRetry(false, netResponse.getCode());
                }
            }
            @Override
            public void onFail(NetResponse netResponse, Exception ex) {
                super.onFail(netResponse, ex);
                int errorCode = netResponse.getCode();
                if (!isAdded()) {
                    return;
                }
                if (mMsgAdapter.isDataListNull()) {
                    updateLoadingRetry(false, errorCode);
                }
            }
            @Override
            public void onFinish(NetResponse netResponse) {
                super.onFinish(netResponse);
                // Cleared even while detached, so the fragment loads again once attached.
                isLoading = false;
            }
        });
    }

    private void updateLoadingRetry(boolean success, int responseCode) {
        if (success) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingRetryLayout.setVisibility(View.GONE);
        } else {
            // Negative codes get the network_problem text and all others request_failed, for
            // example 500 shows request_failed; the retry half of the panel then replaces both the
            // list and the spinner.
            if (responseCode < 0) {
                mRetryText.setText(R.string.network_problem);
            } else {
                mRetryText.setText(R.string.request_failed);
            }
            mRecyclerView.setVisibility(View.GONE);
            mLoadingRetryLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading half of the shared panel in place of the list; updateLoadingRetry later
     * swaps it for the list or for the retry half.
     */
    private void showLoadingDialog() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadingRetryLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMessageClicked(Message msg) {
        // The message type selects the LocalModule and the raw msgStr becomes its payload;
        // HomeActivity receives the module as a JSON string, with null as the first argument.
        LocalModule localModule = new LocalModule(msg.type);
        localModule.payload = msg.msgStr;
        ((HomeActivity)getHostActivity()).toRNModule(null, localModule.getJsonStr());
    }
}
