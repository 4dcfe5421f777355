/*
 * Inflates the subclass layout, binds views, passes any arguments to initArgs and then calls
 * initView, always in that order. onVisible fires both on resume while shown and when a hidden
 * fragment is shown again. Navigation helpers forward to the host BaseActivity. View bindings are
 * released in onDestroyView and the EventBus registration in onDestroy.
 */
package com.teldera.salescentre;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment 基类：加载布局并绑定控件，读取参数后初始化界面；可见时回调 onVisible()。
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // initArgs runs before initView, so views can be set up from argument values. It is
        // skipped when no arguments were set.
        if (getArguments() != null) {
            initArgs(getArguments());
        }
        initView(view, savedInstanceState);
        return view;
    }

    protected abstract int getLayoutId();

    protected void initArgs(Bundle args) {
    }

    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * 界面可见时调用：未隐藏时的 onResume，以及从隐藏变为显示时。
     */
    protected void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden behind another one still resumes along with its activity, so this
        // check limits onVisible to the fragment actually shown.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        }
    }

    public BaseActivity getHostActivity() {
        // The cast fails if the host is not a BaseActivity, and the result is null while the
        // fragment is detached.
        return (BaseActivity) getActivity();
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void openFragment(BaseFragment fragment) {
        getHostActivity().openFragment(fragment);
    }

    /**
     * 关闭当前页面：回退栈中只剩自己时关闭 Activity。
     */
    public void removeFragment() {
        hideKeyboard();
        FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
        // Follows the same rule as AppActivity.onBackPressed, so the first page is never popped
        // into an empty container.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            getHostActivity().finish();
        }
    }

    public void openActivity(Class<?> clazz) {
        getHostActivity().openActivity(clazz);
    }

    public void openActivity(Class<?> clazz, Bundle extras) {
        getHostActivity().openActivity(clazz, extras);
    }

    public void hideKeyboard() {
        // Skips the call while detached, when getActivity returns null.
        if (getHostActivity() != null) {
            getHostActivity().hideKeyboard();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released here because the fragment can outlive its view on the back stack.
        // Resetting to null prevents a second unbind.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
