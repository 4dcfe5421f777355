/*
 * Shows a launch screen, then routes to the next screen after one second. It opens HomeActivity
 * when both the stored user and the current mall/store parse to non-null values, and otherwise
 * opens LoginActivity with a "from_splash" flag. It finishes itself in either case. A relaunch
 * that only brings the existing task to the front finishes at once, and onDestroy cancels the
 * pending post.
 */
package com.teldera.salescentre;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

public class SplashActivity extends PureActivity {

    private final Handler mHandler = new Handler();

    @Override
    protected void initView() {
        // 如果当前 Activity 是被带到前台的（不是首次启动），直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        gotoMain();
    }

    private void gotoMain() {
        // Both values are read once before the delay, so changes made during that second are not
        // seen.
        final UserInfo userInfo = UserInfo.parse(SharedPreferencesUtil.getUserInfo(getBaseContext()));
        final MallOrStore mallOrStore = MallOrStore.parse(SharedPreferencesUtil.getCurrentMallOrStore(getBaseContext()));

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userInfo != null && mallOrStore != null) {
                    openActivity(HomeActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_splash", true);
                    openActivity(LoginActivity.class, bundle);
                }

                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving within the delay opens nothing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
