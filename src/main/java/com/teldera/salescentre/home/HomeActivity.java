/*
 * Drives the main screen: a bottom tab bar whose three pages are fragments kept alive and hidden
 * or shown rather than replaced, a left drawer of QR and scan entries, and a title that shows the
 * current mall or store. onCreate shows the home fragment, wires the drawer, and starts
 * asynchronous requests whose results go into SharedPreferencesUtil or into drawer visibility.
 * updateTitle and updateDrawerInfo later read that cached state back. Scan results come back
 * through onActivityResult, which wraps the scanned value in a LocalModule JSON string and opens
 * RNActivity through toRNModule. A ChangeMallEvent on the EventBus refreshes user roles and
 * records the newly chosen mall.
 */
package com.teldera.salescentre.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.BaseActivity;
import com.teldera.salescentre.BaseFragment;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.Store;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.model.LocalModule;
import com.teldera.salescentre.home.view.MessageFragment;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.module.view.ModuleListFragment;
import com.teldera.salescentre.rn.RNActivity;
import com.teldera.salescentre.scan.GenerateQRActivity;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.setting.SettingActivity;
import com.teldera.salescentre.setting.model.ChangeMallEvent;
import com.teldera.salescentre.setting.view.UserSettingFragment;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页面
 */
public class HomeActivity extends BaseActivity {
    /**
     * Tab indices accepted by switchTab, including the "tab_index" extra read in onNewIntent.
     */
    public static final int TAB_HOME = 0;

    public static final int TAB_MODULE = 1;

    public static final int TAB_USER_SETTING = 2;

    /**
     * Request codes for startActivityForResult. REQ_CODE_PICK_UP is also used when launching
     * GenerateQRActivity, so results from that screen arrive in the same onActivityResult branch.
     */
    public static final int REQ_CODE_PICK_UP = 1;

    public static final int REQ_CODE_PRODUCT = 2;
    public static final int REQ_CODE_MEMBER = 3;

    /**
     * Stays true until the first onResume finishes. That first resume then skips updateTitle,
     * because onCreate has just called it.
     */
    private boolean mInit = true;

    /**
     * Fragment that switchTab last showed. It is compared by identity so that selecting the tab
     * already shown does nothing.
     */
    private BaseFragment mCurrFragment;

    /**
     * Tab view currently selected. It stays null until updateTitle or switchTab sets it, and
     * updateTitle treats null as the home tab.
     */
    private RelativeLayout mCurrTabView;

    @BindView(R.id.tab_home_layout)
    RelativeLayout mTabHomeLayout;

    @BindView(R.id.tab_module_layout)
    RelativeLayout mTabModuleLayout;

    @BindView(R.id.tab_user_setting_layout)
    RelativeLayout mTabUserSettingLayout;

    @BindView(R.id.layout_tab)
    ViewGroup layoutTab;

    @BindView(R.id.title_text_center)
    public TextView mTitleText;

    @BindView(R.id.title_down_arrow)
    public ImageView mTitleArrow;

    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;

    @BindView(R.id.content_layout)
    public RelativeLayout mContentLayout;

    @BindView(R.id.drawer_left)
    public RelativeLayout mDrawerLeft;

    @BindView(R.id.invite_code)
    public LinearLayout mInviteEntry;

    @BindView(R.id.official_site)
    public LinearLayout mSiteEntry;

    @BindView(R.id.pick_up_scan_entry)
    public LinearLayout mPickScanEntry;

    @BindView(R.id.order_entry)
    public LinearLayout mOrderEntry;

    @BindView(R.id.store_entry)
    public LinearLayout mStoreEntry;

    private static boolean isExit = false;

    /**
     * Set from the "mall_or_store" intent extra in onCreate, then overwritten by loadMallOrStore:
     * true only when the server returns a non-empty store list. It is passed on to SettingActivity
     * when the title is clicked.
     */
    private boolean mIsBrandUser;

    private boolean isLoading;

    protected int getContentViewId() {
        return R.layout.activity_home;
    }

    protected int getFragmentId() {
        return R.id.frame_layout;
    }

    private BaseFragment getHomeFragment() {
        return MessageFragment.newInstance();
    }

    /**
     * Null until checkPrivilege runs. After that, optString makes it an empty string rather than
     * null when the key is missing, and in that case the invite entry is hidden.
     */
    private String staffQrCode = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        registerEventBus();
        // A new home fragment is added only when the manager holds no fragments at all. When the
        // activity is recreated, the restored fragments are kept and mCurrFragment stays null, so
        // the next switchTab always shows its target.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            BaseFragment fragment = getHomeFragment();
            this.openFragment(fragment);
            this.mCurrFragment = fragment;
            selectTab(mTabHomeLayout);
        }

        mDrawerLayout.setScrimColor(getResources().getColor(R.color.black_a40));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the content by the part of the drawer already revealed, so the two slide
                // together. For example, a 300px drawer at slideOffset 0.5 shifts the content
                // 150px.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mContentLayout.setTranslationX(moveFactor);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshed on every opening because the current mall or store can change while
                // the drawer is closed.
                updateDrawerInfo();
            }
        };

        mDrawerLayout.addDrawerListener(toggle);
        // updateTitle first uses whatever mall or store is already cached; the network calls that
        // follow refresh the data it relies on.
        updateTitle();
        LoginManager.getInstance().checkUpdate(getApplicationContext());
        loadHomeData();
        loadUserInfo();
        // A mall or store passed in by the launching screen is reported to the server and sets the
        // brand flag before loadMallOrStore replaces that flag from the server's answer.
        MallOrStore curMallOrStore = MallOrStore.parse(getIntent().getStringExtra("mall_or_store"));
        if (curMallOrStore != null) {
            saveSelectedMall(curMallOrStore);
            mIsBrandUser = curMallOrStore.isBrandUser();
        }
        loadMallOrStore();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // -1 means the intent asks for no particular tab, so the current one is kept.
        int tabIndex = newIntent.getIntExtra("tab_index", -1);
        if (tabIndex != -1) {
            this.switchTab(tabIndex);
        }
    }

    /**
     * The order entry is shown only when a current mall or store exists and reports isBrandUser.
     * Otherwise it is hidden, including when nothing is selected.
     */
    private void updateDrawerInfo() {
        MallOrStore curStore = SalesApplication.getInstance().getMallOrStore();
        if (curStore != null && curStore.isBrandUser()) {
            mOrderEntry.setVisibility(View.VISIBLE);
        } else {
            mOrderEntry.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume checks the login state. A logged-out user is sent to the login page; a
        // logged-in user on a later resume (for example, after returning from SettingActivity)
        // gets a refreshed title.
        boolean isLogin = SalesApplication.getInstance().checkLoginStatus();
        if (!isLogin) {
            toLoginPage();
        } else if (isLogin && !mInit) {
            updateTitle();
        }
        mInit = false;
    }

    @OnClick(R.id.icon_right)
    public void onScanClicked() {
        scanProduct();
    }

    /**
     * Opens the scanner in product mode; the scanned value comes back under REQ_CODE_PRODUCT and
     * opens the "prod-search" module.
     */
    private void scanProduct() {
        Intent intent = new Intent(this, QRScanActivity.class);
        intent.putExtra("source_type", QRScanActivity.SOURCE_TYPE_PRODUCT);
        intent.putExtra("title", getResources().getString(R.string.scan_product));
        intent.putExtra("input_title", getResources().getString(R.string.manual_input));
        startActivityForResult(intent, REQ_CODE_PRODUCT);
    }

    @OnClick(R.id.pick_up_scan_entry)
    public void scanPickUp() {
        Intent intent = new Intent(this, QRScanActivity.class);
        intent.putExtra("source_type", QRScanActivity.SOURCE_TYPE_PICK_UP);
        intent.putExtra("title", getResources().getString(R.string.scan_pick_up_code));
        intent.putExtra("input_title", getResources().getString(R.string.manual_input_pick_up_code));
        startActivityForResult(intent, REQ_CODE_PICK_UP);
    }

    /**
     * Member-code variant of the scanner; its result is routed through REQ_CODE_MEMBER to
     * "app_scan_member_code".
     */
    public void scanMemberCode() {
        Intent intent = new Intent(this, QRScanActivity.class);
        intent.putExtra("source_type", QRScanActivity.SOURCE_TYPE_MEMBER_CODE);
        intent.putExtra("title", getResources().getString(R.string.scan_member_code));
        intent.putExtra("input_title", getResources().getString(R.string.manual_input));
        startActivityForResult(intent, REQ_CODE_MEMBER);
    }

    /**
     * qrPre goes to GenerateQRActivity as "qr_data". The invite entry passes the staff QR code,
     * while the site, order and store entries pass fixed strings.
     */
    private void toGenerateQr(String title, String desc, String qrPre) {
        Intent intent = new Intent(this, GenerateQRActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("qr_data", qrPre);
        startActivityForResult(intent, REQ_CODE_PICK_UP);
    }

    @OnClick(R.id.icon_left)
    public void onMenuClicked() {
        mDrawerLayout.openDrawer(mDrawerLeft);
    }

    @OnClick(R.id.invite_code)
    public void onInviteEntryClicked() {
        // The entry is hidden when the code is empty, so this null check only matters before
        // checkPrivilege has run.
        if (staffQrCode != null) {
            toGenerateQr(getString(R.string.invite_code), getString(R.string.scan_to_follow), staffQrCode);
        }
    }

    @OnClick(R.id.official_site)
    public void onSiteEntryClicked() {
        toGenerateQr(getString(R.string.official_site), getString(R.string.scan_to_site), "_site");
    }

    @OnClick(R.id.order_entry)
    public void onOrderEntryClicked() {
        MallOrStore curStore = SalesApplication.getInstance().getMallOrStore();
        // Repeats the visibility rule from updateDrawerInfo, so the entry does nothing unless the
        // current selection is a brand user.
        if (curStore == null || !curStore.isBrandUser()) {
            return;
        }
        toGenerateQr(getString(R.string.order_center_qr), getString(R.string.scan_to_order_center), "_order");
    }

    private String brandUserStoreId = null;

    @OnClick(R.id.store_entry)
    public void onStoreEntryClicked() {
        // brandUserStoreId is used only as a flag here and is not passed to the QR screen; the
        // generated data is always the fixed "_store" string.
        if (brandUserStoreId != null) {
            toGenerateQr(getString(R.string.store_home_qr), getString(R.string.scan_to_store_home), "_store");
        }
    }

    public void toLoginPage() {
        openActivity(LoginActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the home screen and its
        // fragments survive a back press.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each scan request code maps to one local module name. The "value" extra is wrapped as
        // LocalModule(name, value) JSON and opened with a null moduleName. A cancelled result or a
        // null intent does nothing.
        if (requestCode == REQ_CODE_PICK_UP) {
            if (resultCode == RESULT_CANCELED) {

            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    String val = data.getStringExtra("value");
                    toRNModule(null, new LocalModule("order-manage", val).getJsonStr());
                }
            }
        } else if (requestCode == REQ_CODE_PRODUCT) {
            if (resultCode == RESULT_CANCELED) {

            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    String val = data.getStringExtra("value");
                    toRNModule(null, new LocalModule("prod-search", val).getJsonStr());
                }
            }
        } else if (requestCode == REQ_CODE_MEMBER) {
            if (resultCode == RESULT_CANCELED) {

            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    String val = data.getStringExtra("value");
                    toRNModule(null, new LocalModule("app_scan_member_code", val).getJsonStr());
                }
            }
        }
    }

    /**
     * Redirects to login and stops if the session is gone. Nothing opens when CommonUtil returns
     * no parameter bundle. A non-empty localModule wins over moduleName, so the scan results here
     * always go out as "localModule" and never as "funcModule".
     */
    public void toRNModule(String moduleName, String localModule) {
        boolean isLogin = SalesApplication.getInstance().checkLoginStatus();
        if (!isLogin) {
            toLoginPage();
            return;
        }
        Bundle paramsBundle = CommonUtil.getRNParamsBundle(getApplicationContext());
        if (paramsBundle == null) {
            return;
        }

        if (!TextUtils.isEmpty(localModule)) {
            paramsBundle.putString("localModule", localModule);
        } else {
            paramsBundle.putString("funcModule", moduleName);
        }
        Intent intent = new Intent(this, RNActivity.class);
        intent.putExtras(paramsBundle);
        startActivity(intent);
    }

    @OnClick(R.id.title_layout)
    public void onTitleClicked() {
        // 用户设置页面不允许切换账号
        if (mCurrTabView == mTabUserSettingLayout) {
            return;
        }

        String list = SharedPreferencesUtil.getMallOrStoreList(this);
        List<MallOrStore> mallOrStoreList = MallOrStore.parseList(list);

        if (mallOrStoreList != null) {
            // The switch screen opens only when there are at least two choices; a null, empty or
            // single-entry list makes the click do nothing.
            if (mallOrStoreList.size() > 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("activity_from", SettingActivity.EXTRA_CHANGE_MALL_OR_STORE);
                bundle.putBoolean("brand_user", mIsBrandUser);
                openActivity(SettingActivity.class, bundle);
            }
        }
    }

    @OnClick({R.id.tab_home_layout, R.id.tab_module_layout, R.id.tab_user_setting_layout})
    public void onClick(View view) {
        // The home and module tabs also trigger an update check, but the settings tab does not.
        switch (view.getId()) {
            case R.id.tab_home_layout:
                switchTab(TAB_HOME);
                LoginManager.getInstance().checkUpdate(getApplicationContext());
                break;
            case R.id.tab_module_layout:
                switchTab(TAB_MODULE);
                LoginManager.getInstance().checkUpdate(getApplicationContext());
                break;
            case R.id.tab_user_setting_layout:
                switchTab(TAB_USER_SETTING);
                break;
        }
    }

    /**
     * Settings shows a fixed title with no arrow. The other tabs show the current mall or store
     * name and show the arrow only when the cached list holds more than one entry, matching the
     * rule in onTitleClicked.
     */
    private void updateTitle() {
        if (mCurrTabView == null) {
            mCurrTabView = mTabHomeLayout;
        }
        if (mCurrTabView == mTabUserSettingLayout) {
            mTitleText.setText(getString(R.string.user_setting));
            mTitleArrow.setVisibility(View.GONE);
        } else {
            MallOrStore curMallOrStore = SalesApplication.getInstance().getMallOrStore();
            if (curMallOrStore != null) {
                mTitleText.setText(curMallOrStore.name);
            }
            // Reading or parsing the cached list may throw. The error is logged and the arrow
            // keeps its previous visibility.
            try {
                String list = SharedPreferencesUtil.getMallOrStoreList(this);
                List<MallOrStore> mallOrStoreList = MallOrStore.parseList(list);
                if (mallOrStoreList != null && mallOrStoreList.size() > 1) {
                    mTitleArrow.setVisibility(View.VISIBLE);
                } else {
                    mTitleArrow.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogUtil.e("HomeActivity.updateTitle() exception:" + e.toString());
            }

        }
    }

    /**
     * Marks as selected the child of layoutTab whose id matches tabView's id and deselects all
     * others, so exactly one tab looks active when the ids are unique.
     */
    private void selectTab(View tabView) {
        for (int i = 0; i < layoutTab.getChildCount(); i++) {
            View childView = layoutTab.getChildAt(i);
            childView.setSelected(childView.getId() == tabView.getId());
        }
    }

    /**
     * Reuses an existing fragment found under its simple class name, the same tag showFragment
     * adds it with, so each page is created once and keeps its state.
     */
    public void switchTab(int tabIndex) {
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = null;
        RelativeLayout tabView = null;
        switch (tabIndex) {
            case TAB_HOME:
                tabView = mTabHomeLayout;
                if (fm.findFragmentByTag(MessageFragment.class.getSimpleName()) == null) {
                    fragment = MessageFragment.newInstance();
                } else {
                    fragment = (BaseFragment) fm.findFragmentByTag(MessageFragment.class.getSimpleName());
                }
                // The home and module tabs reload the mall and store list on every click, even
                // when their tab is already shown; the settings tab does not.
                loadMallOrStore();
                break;
            case TAB_MODULE:
                tabView = mTabModuleLayout;
                if (fm.findFragmentByTag(ModuleListFragment.class.getSimpleName()) == null) {
                    fragment = ModuleListFragment.newInstance();
                } else {
                    fragment = (BaseFragment) fm.findFragmentByTag(ModuleListFragment.class.getSimpleName());
                }
                loadMallOrStore();
                break;
            case TAB_USER_SETTING:
                tabView = mTabUserSettingLayout;
                if (fm.findFragmentByTag(UserSettingFragment.class.getSimpleName()) == null) {
                    fragment = UserSettingFragment.newInstance();
                } else {
                    fragment = (BaseFragment) fm.findFragmentByTag(UserSettingFragment.class.getSimpleName());
                }
                break;
            default:

        }

        // An unknown index leaves fragment null, and reselecting the current fragment matches
        // mCurrFragment, so in both cases nothing else changes. State is updated before
        // showFragment so the title reflects the new tab.
        if (mCurrFragment != fragment && fragment != null) {
            mCurrFragment = fragment;
            mCurrTabView = tabView;
            selectTab(tabView);
            updateTitle();
            showFragment(fragment);
        }
    }

    /**
     * Hides the first visible fragment, then adds the target with its class-name tag if it is new,
     * or shows it if it is already added. All of this runs in one faded transaction.
     */
    private void showFragment(Fragment fragment) {
        Fragment visibleFragment = this.getVisibleFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (visibleFragment != null) {
            transaction.hide(visibleFragment);
        }

        if (!fragment.isAdded()) {
            transaction.add(getFragmentId(), fragment, fragment.getClass().getSimpleName());
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // getFragments may return null on some support library versions, and the list may hold
        // null entries, so both are skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Takes the "data" object of the /site/home response. It sets the invite and store drawer
     * entries from two string fields, caches the raw "rule_list" text with SharedPreferencesUtil,
     * and shows the pick-up scan entry when the list contains "application_order_ship_code". Any
     * exception is logged and skips the remaining steps, updateDrawerInfo included.
     */
    public void checkPrivilege(JSONObject data) {
        try {
            if (data != null) {
                staffQrCode = data.optString("staff_qrcode");
                brandUserStoreId = data.optString("brand_user_store_id");
            }

            if (!TextUtils.isEmpty(staffQrCode)) {
                mInviteEntry.setVisibility(View.VISIBLE);
            } else {
                mInviteEntry.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(brandUserStoreId)) {
                mStoreEntry.setVisibility(View.VISIBLE);
            } else {
                mStoreEntry.setVisibility(View.GONE);
            }

            // optJSONArray yields null when the key is absent or is not an array.
            JSONArray ruleList = data.optJSONArray("rule_list");
            String rule;

            if (data != null && data.has("rule_list")) {
                String jsonRules = data.optString("rule_list");
                SharedPreferencesUtil.updateAuthList(getApplicationContext(), jsonRules);
            }

            for (int i = 0; i < ruleList.length(); i++) {
                rule = ruleList.optString(i);
                if (rule == null) {
                    continue;
                }
                // This rule only ever makes the pick-up entry visible; it is never hidden here, so
                // without the rule it keeps the visibility set in the layout.
                if (rule.equals("application_order_ship_code")) {
                    mPickScanEntry.setVisibility(View.VISIBLE);
                }
            }
            updateDrawerInfo();

        } catch (Exception e) {
            LogUtil.e("HomeActivity", e.toString());
        }
    }

    /**
     * Request headers are refreshed before the call. Only a response that isSuccess accepts is
     * passed on, and its "data" may be null.
     */
    private void loadHomeData() {
        CommonUtil.updateRequestHeaders();
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/site/home"))
                .addParam("device_type", "android");
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(false) {
            @Override
            public void onResponse(JSONObject object, NetResponse response) {
                if (isSuccess(object)) {
                    JSONObject data = object.optJSONObject("data");
                    checkPrivilege(data);
                }
            }

        });
    }

    /**
     * Blocks overlapping mall-list requests, for example from repeated tab clicks. It is set
     * before the request is sent and cleared in onFinish.
     */
    private boolean mallStoreLoading;

    private void loadMallOrStore() {
        if (mallStoreLoading) {
            return;
        }
        mallStoreLoading = true;
        UserInfo userInfo = SalesApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            // The user's token is put into the request headers before the mall data is requested;
            // without user info the headers are left as they are.
            HttpUtils.getInstance().updateUserHeader(userInfo.token);
        }
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/user/get-user-mall-data"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                mallStoreLoading = false;
            }

            @Override
            public void onResponse(JSONObject object, NetResponse response) {
                if (isSuccess(object)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String mallData = data.optString("mallData");
                        String storeData = data.optString("storeData");

                        String listData;
                        List<Store> storeList = Store.parseList(storeData);
                        // Brand users are detected by a non-empty store list. For example,
                        // storeData "[]" parses to an empty list, so mallData is cached instead.
                        mIsBrandUser = storeList != null && storeList.size() > 0;
                        if (mIsBrandUser) {
                            listData = storeData;
                        } else {
                            listData = mallData;
                        }
                        SharedPreferencesUtil.updateMallOrStoreList(getBaseContext(), listData);
                        // Re-run so the title arrow matches the size of the list just cached.
                        updateTitle();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread. It reloads roles and privileges for the new selection and reports
     * the change to the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeMallEvent(ChangeMallEvent event) {
        loadUserInfo();
        saveSelectedMall(event.mallOrStore);
    }

    /**
     * Stores "currRoleData" and "dataPrivilege" as raw strings; a failed request or a missing
     * "data" leaves the previous values in place.
     */
    private void loadUserInfo() {
        CommonUtil.updateRequestHeaders();
        HttpRequest.Builder builder = new HttpRequest.Builder().url(URL.getUrl("/sale-api/user/get-base-user-info"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(false) {
            @Override
            public void onResponse(JSONObject object, NetResponse response) {
                if (isSuccess(object)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String currRoleData = data.optString("currRoleData");
                        String privilegeData = data.optString("dataPrivilege");
                        SharedPreferencesUtil.saveUserRoles(getApplicationContext(), currRoleData);
                        SharedPreferencesUtil.saveUserPrivileges(getApplicationContext(), privilegeData);
                    }
                }
            }
        });
    }

    /**
     * Reports the chosen mall or store to the server. A null selection is logged and skipped, a
     * missing user sends an empty mobile, and the response is ignored.
     */
    private void saveSelectedMall(MallOrStore mallOrStore) {
        if (mallOrStore == null) {
            LogUtil.e("HomeActivity", "mallOrStore null, return!!!");
            return;
        }

        CommonUtil.updateRequestHeaders();

        UserInfo userInfo = SalesApplication.getInstance().getUserInfo();
        String mobile = "";
        if (userInfo != null) {
            mobile = userInfo.getMobile();
        }
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/user/save-base-user-login-log"))
                .addParam("mobile", mobile)
                .addParam("store_id", mallOrStore.getStoreId())
                .addParam("mall_id", mallOrStore.getMallId());
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(false) {
            @Override
            public void onResponse(JSONObject object, NetResponse response) {

            }
        });
    }
}
