/*
 * Hosts the settings screens in one activity: handleIntent reads which screen to open, and
 * getFirstFragment turns that code into the first fragment, passing the brand-user flag on to the
 * mall or store picker. Back is blocked on the password screen and sends the task to the
 * background on the profile photo screen. When a mall or store is picked, onSelectItemDone opens
 * the home activity with it and closes this one.
 */
package com.teldera.salescentre.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teldera.salescentre.AppActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.setting.view.ChangeMallOrStoreFragment;
import com.teldera.salescentre.setting.view.SetPasswordFragment;
import com.teldera.salescentre.setting.view.SetProfilePhotoFragment;

public class SettingActivity extends AppActivity {

    /**
     * Values of the activity_from extra read in handleIntent.
     */
    public static final int EXTRA_SET_PASSWORD = 1;
    public static final int EXTRA_CHANGE_MALL_OR_STORE = 3;
    public static final int EXTRA_USER_SETTING = 4;
    private int mFrom;
    private String mDataListStr;
    private boolean mIsBrandUser;

    @Override
    protected TitleBaseFragment getFirstFragment() {
        // Stays null for any code other than 1 or 3, EXTRA_USER_SETTING included.
        TitleBaseFragment fragment = null;
        // Relies on mFrom and mIsBrandUser already being set by handleIntent.
        switch (mFrom) {
            case EXTRA_SET_PASSWORD:
                fragment = SetPasswordFragment.newInstance();
                break;

            case EXTRA_CHANGE_MALL_OR_STORE:
                fragment = ChangeMallOrStoreFragment.newInstance(mIsBrandUser);
                break;

            default:

                break;
        }
        return fragment;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A missing extra falls back to the password screen; mDataListStr stays null and the brand
        // flag stays false when their extras are absent.
        mFrom = intent.getIntExtra("activity_from", EXTRA_SET_PASSWORD);
        mDataListStr = intent.getStringExtra("data_list");
        mIsBrandUser = intent.getBooleanExtra("brand_user", false);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // Back is swallowed here with a toast, so the user cannot leave before setting a password.
        if (currentFragment instanceof SetPasswordFragment) {
            SalesApplication.getInstance().showToast(R.string.please_set_password);
            return;
        } else if (currentFragment instanceof SetProfilePhotoFragment) {
            // Sends the whole task to the background instead of popping the fragment or finishing.
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }

    public String getDataListStr() {
        return mDataListStr;
    }

    public boolean getBrandUser() {
        return mIsBrandUser;
    }

    public void onSelectItemDone(String mallOrStoreStr) {
        Bundle extras = new Bundle();
        extras.putString("mall_or_store", mallOrStoreStr);
        // Finishing after the start removes the settings screen from the back stack, so back from
        // home does not return here.
        openActivity(HomeActivity.class, extras);
        finish();
    }

}
