/*
 * Hosts the login flow, which opens on MobileLoginFragment, and routes a successful login to the
 * home page, a mall or store picker, or password setup. Each resume checks whether the contract
 * and privacy terms are accepted and, until they are, keeps a dialog up that cannot be dismissed;
 * the update check in onStart waits for acceptance. mFromSplash, read from the launching intent,
 * decides whether finishing opens HomeActivity and whether back is allowed on the login form. The
 * picked mall or store is kept in shared preferences and decides whether back may leave the
 * picker.
 */
package com.teldera.salescentre.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldera.salescentre.AppActivity;
import com.teldera.salescentre.BaseFragment;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.login.model.LoginEvent;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.login.view.MobileLoginFragment;
import com.teldera.salescentre.setting.SettingActivity;
import com.teldera.salescentre.setting.view.SelectMallOrStoreFragment;
import com.teldera.salescentre.utils.AppSPUtil;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.List;

public class LoginActivity extends AppActivity {
    @BindView(R.id.login_version)
    public TextView mVersion;

    /**
     * Set only when the launching intent carries from_splash; otherwise finishing returns to
     * whatever screen sits below in the task.
     */
    private boolean mFromSplash = false;
    /**
     * Taken from the last LoginEvent; it picks store or mall lists and the wording of the picker's
     * back-press toast.
     */
    private boolean mIsBrandUser = false;
    /**
     * Built on first need by checkContract and reused on later resumes.
     */
    private Dialog mContractDialog;

    @Override
    protected BaseFragment getFirstFragment() {
        return MobileLoginFragment.newInstance();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Any stored user is cleared each time handleIntent runs, so the old session is dropped
        // before a new login.
        SalesApplication.getInstance().clearUserInfo();
        mFromSplash = intent.getBooleanExtra("from_splash", false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVersion.setText(getString(R.string.version, "1.3.2", 25));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No update check runs before the terms are accepted; after acceptance it waits for the
        // next onStart.
        if (isContractAgree()) {
            LoginManager.getInstance().checkUpdate(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog is shown again after the user leaves the app from it
        // and comes back.
        checkContract();
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this window; a new screen shows its own on resume.
        if (mContractDialog != null) {
            mContractDialog.dismiss();
        }
        super.onDestroy();
    }

    @OnClick({R.id.contract_layout, R.id.privacy_layout})
    public void toContractWebview(View view) {
        Uri contractUrl = null;
        // Only privacy_layout opens the privacy page; the other bound view, contract_layout, opens
        // the contract page.
        if (view.getId() == R.id.privacy_layout) {
            contractUrl = Uri.parse("https://www.company.example/site/privacy");
        } else {
            contractUrl = Uri.parse("https://www.company.example/site/contract");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, contractUrl);
        // With no app able to handle ACTION_VIEW for the link, the click does nothing instead of
        // throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void onLoginSuccess(LoginEvent info) {
        mIsBrandUser = info.isBrandUser;
        // Brand users pick among stores and others among malls, so only one of the two list
        // strings is used.
        String dataList = mIsBrandUser ? info.storeListStr : info.mallListStr;
        // A hasPassword of 0 or less sends the user to password setup first, carrying the brand
        // flag and list string.
        if (info.hasPassword > 0) {
            List<MallOrStore> itemList = CommonUtil.parseMallOrStore(mIsBrandUser, dataList);
            // A pre-selected entry is saved and the flow ends; with none, a list of zero or one
            // entry is an error, for example a single unselected mall shows mall_error and returns
            // before hideKeyboard, while two or more entries open the picker.
            MallOrStore currItem = MallOrStore.findSelected(itemList);
            if (currItem != null) {
                LogUtil.w("LoginActivity onLoginSuccess >>> currItem.getJSONStr():" + currItem.getJSONStr());
                SharedPreferencesUtil.updateCurrentMallOrStore(this, currItem.getJSONStr());
                toHomePage();
            } else if (itemList == null || itemList.size() <= 1) {
                LogUtil.e("Error!!! Mall list is empty!!!");
                SalesApplication.getInstance().showToast(R.string.mall_error);
                return;
            } else {
                toSelectMallOrStore(mIsBrandUser, dataList); // 选择商城或门店
            }
        } else {
            toSetPassword(mIsBrandUser, dataList);
        }
        hideKeyboard();
    }

    private void toSelectMallOrStore(boolean isBrandUser, String dataList) {
        openFragment(SelectMallOrStoreFragment.newInstance(isBrandUser, dataList));
    }

    /**
     * Password setup runs in SettingActivity with the source marker, brand flag and list in its
     * bundle; this activity finishes whatever mFromSplash is.
     */
    private void toSetPassword(boolean isBrandUser, String dataList) {
        Bundle bundle = new Bundle();
        bundle.putInt("activity_from", SettingActivity.EXTRA_SET_PASSWORD);
        bundle.putBoolean("brand_user", isBrandUser);
        bundle.putString("data_list", dataList);
        openActivity(SettingActivity.class, bundle);
        finish();
    }

    private void toHomePage() {
        // HomeActivity opens only when login came from the splash screen; otherwise finishing
        // returns to the screen below.
        if (mFromSplash) {
            openActivity(HomeActivity.class);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is refused on the login form unless launched from splash, and on the picker until a
        // mall or store has been saved.
        Fragment fragment = getCurrentFragment();
        if (!mFromSplash && fragment instanceof MobileLoginFragment) {
            SalesApplication.getInstance().showToast(R.string.please_login);
            return;
        }
        if ((fragment instanceof SelectMallOrStoreFragment) && getCurMallOrStore() == null) {
            SalesApplication.getInstance().showToast(mIsBrandUser ? R.string.please_select_shop : R.string.please_select_mall);
            return;
        }
        super.onBackPressed();
    }

    private MallOrStore getCurMallOrStore() {
        return MallOrStore.parse(SharedPreferencesUtil.getCurrentMallOrStore(this));
    }

    /**
     * Called once the picker is done; when launched from splash the chosen item string is passed
     * to HomeActivity under mall_or_store.
     */
    public void onSelectItemDone(String mallOrStore) {
        if (mFromSplash) {
            Bundle bundle = new Bundle();
            bundle.putString("mall_or_store", mallOrStore);
            openActivity(HomeActivity.class, bundle);
        }
        finish();
    }

    private boolean isContractAgree() {
        // Any stored value above 0 counts as accepted.
        return AppSPUtil.getContractAgreement(this) > 0;
    }

    private void checkContract() {
        // Once accepted, a dialog left from before is dismissed and no new one is built.
        if (isContractAgree()) {
            if (mContractDialog != null) {
                mContractDialog.dismiss();
            }
            return;
        }
        // An existing dialog is shown again rather than rebuilt, so there is one instance per
        // activity.
        if (mContractDialog != null) {
            if (!mContractDialog.isShowing()) {
                mContractDialog.show();
            }
            return;
        }
        mContractDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contract_privacy, null);
        mContractDialog.setContentView(dialogView);
        // Neither cancelling, an outside touch nor any key can close the dialog, since the key
        // listener returns true for every key, back included; only its two buttons act.
        mContractDialog.setCancelable(false);
        mContractDialog.setCanceledOnTouchOutside(false);
        mContractDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        TextView message = dialogView.findViewById(R.id.update_message);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        TextView negativeText = dialogView.findViewById(R.id.update_negative_text);
        TextView positiveText = dialogView.findViewById(R.id.update_positive_text);
        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sends the task to the background; with false, Android does this only
                // when this activity is the task root, and since nothing is recorded the dialog
                // comes back on the next resume.
                moveTaskToBack(false);
            }
        });
        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is stored before dismissing, so later isContractAgree calls pass.
                AppSPUtil.setContractAgreement(LoginActivity.this);
                mContractDialog.dismiss();
            }
        });
        mContractDialog.show();
    }
}
