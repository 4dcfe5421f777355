/*
 * Hosts the account-settings pages. handleIntent stores activity_from before AppActivity asks for
 * the first fragment, and that value picks the opening page. Back presses on the password page go
 * to that page instead of popping it.
 */
package com.teldera.salescentre;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.teldera.salescentre.setting.view.AccountSecurityFragment;
import com.teldera.salescentre.setting.view.ChangeNameFragment;
import com.teldera.salescentre.setting.view.ChangePasswordFragment;
import com.teldera.salescentre.setting.view.MessageNotificationFragment;
import com.teldera.salescentre.setting.view.RoleInfoFragment;

/**
 * 账号相关页面的容器，由 activity_from 决定首个页面：1 修改姓名，2 账号安全，3 消息通知设置，4 角色信息。
 */
public class CommonActivity extends AppActivity {

    private int mFrom;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A missing extra reads as 0, which matches no case, so no fragment opens and the
        // container stays empty.
        mFrom = intent.getIntExtra("activity_from", 0);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        switch (mFrom) {
            case 1:
                return ChangeNameFragment.newInstance();
            case 2:
                return AccountSecurityFragment.newInstance();
            case 3:
                return MessageNotificationFragment.newInstance();
            case 4:
                return RoleInfoFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * 离开当前页面，当前为首个页面时关闭 Activity。
     */
    public void goBack() {
        // Uses the inherited back handling and skips the password-page override below, so it pops
        // even while that page is showing.
        super.onBackPressed();
    }

    public void backToFirstFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // Pops every entry from index 1 upward, inclusive, leaving only the first page. For
            // example, with three entries the second and third are removed.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the password page is showing, that page decides what back does, and nothing is
        // popped here.
        if (getCurrentFragment() instanceof ChangePasswordFragment) {
            ((ChangePasswordFragment) getCurrentFragment()).onBackPressAction();
            return;
        }
        super.onBackPressed();
    }
}
