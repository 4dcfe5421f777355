/*
 * Template for screens that host fragments. The order in onCreate matters: views are bound, the
 * intent is handed to handleIntent, and only then is the subclass asked for its first fragment.
 */
package com.teldera.salescentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

/**
 * 承载 fragment 的 Activity：设置布局、绑定控件、处理 intent，再打开第一个 fragment。
 * 返回键逐个弹出 fragment，回到第一个 fragment 时关闭页面。
 */
public abstract class AppActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        // Runs before getFirstFragment, so a subclass can pick the first page from intent extras.
        handleIntent(getIntent());
        // On a restore, the fragment manager rebuilds the back stack itself, so adding the first
        // fragment again would duplicate it.
        if (savedInstanceState == null) {
            BaseFragment fragment = getFirstFragment();
            if (fragment != null) {
                openFragment(fragment);
            }
        }
    }

    protected abstract BaseFragment getFirstFragment();

    protected void handleIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
        // Popping the last entry would leave the container empty, so the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
