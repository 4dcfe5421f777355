/*
 * Shared helpers for activities. Fragments are stacked in one container with a back stack,
 * activities start with optional extras, the soft keyboard can be hidden, and any EventBus
 * registration is undone in onDestroy.
 */
package com.teldera.salescentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity 基类：fragment 栈管理、页面跳转、EventBus 注册、收起键盘。
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected int getContentViewId() {
        return R.layout.activity_fragment;
    }

    protected int getFragmentId() {
        return R.id.fragment_container;
    }

    /**
     * 以类名为 tag 添加到 fragment 容器，并放入回退栈。
     */
    public void openFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        // The simple class name serves as both the tag and the back-stack name, so opening the
        // same class twice gives two entries with the same tag.
        String tag = fragment.getClass().getSimpleName();
        // add, rather than replace, leaves earlier fragments in the container underneath the new
        // one. commitAllowingStateLoss lets this run after the state is saved, but the transaction
        // may then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .add(getFragmentId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentId());
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void registerEventBus() {
        // The check makes repeated calls harmless, because EventBus throws when the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered, so subclasses that never called registerEventBus pass
        // through.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
