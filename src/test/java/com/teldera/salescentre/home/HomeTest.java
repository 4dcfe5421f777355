/*
 * Drives HomeActivity under Robolectric against a local API server started from a JSON seed for
 * each test. Helpers log in through LoginManager, save the current mall or store and build the
 * activity. Others find tab fragments by tag, lay out their RecyclerViews at a fixed size so rows
 * exist as children, and read the intents the screen starts. The tests cover the message feed, the
 * module grid and its badges, the drawer's QR entries and switching mall or store through
 * SettingActivity. They also cover empty, failing and offline loads, tab switching and scan
 * results. setUp starts the server, tearDown destroys any built home before stopping it, and
 * seed() swaps in a server on an edited copy.
 */
package com.teldera.salescentre.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.teldera.apistub.SalesApiServer;
import com.teldera.salescentre.AppTestSupport;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.rn.RNActivity;
import com.teldera.salescentre.scan.GenerateQRActivity;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.setting.SettingActivity;
import com.teldera.salescentre.setting.view.ChangeMallOrStoreFragment;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static com.teldera.salescentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7–J10: the Home screen's message tab, module tab, drawer and title switcher, and its tab/privilege rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Login mobiles of the seeded accounts; ZHANG is used with STORE_301 and is the brand user
     * whose switch screen lists stores.
     */
    private static final String WANG = "13800000001";
    private static final String LI = "13800000002";
    private static final String ZHANG = "13800000003";
    /**
     * A current-store JSON of type "2" carrying both mall_id and store_id; mall() builds the type
     * "1" form, where mall_id repeats the id.
     */
    private static final String STORE_301 = "{\"id\":\"301\",\"name\":\"悦享咖啡（星河购物中心店）\","
            + "\"type\":\"2\",\"mall_id\":\"201\",\"store_id\":\"301\"}";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private SalesApiServer mServer;
    /**
     * Kept in a field so tearDown can destroy the activity; tests that open a second home destroy
     * the first before open() overwrites this.
     */
    private ActivityController<HomeActivity> mHome;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer(AppTestSupport.SEED);
    }

    @After
    public void tearDown() {
        // Only tests that built a home set mHome, so the others skip the lifecycle teardown.
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
        mServer.stop();
    }

    /**
     * Edits the parsed seed in place; it may throw, and seed() passes that on.
     */
    interface SeedEdit {
        void apply(JSONObject seed) throws Exception;
    }

    /** Restarts the API stand-in on an edited copy of the seed. */
    private File seed(SeedEdit edit) throws Exception {
        // Reads the shared seed afresh each time, so edits land only in a temporary copy that the
        // TemporaryFolder rule deletes after the test.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppTestSupport.SEED.toPath()), StandardCharsets.UTF_8));
        edit.apply(seed);
        File file = mTmp.newFile();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped before a new one starts on the copy, and the file is
        // returned so a test can rewrite it later.
        mServer.stop();
        mServer = AppTestSupport.startServer(file);
        return file;
    }

    private static String mall(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"1\",\"mall_id\":\"" + id + "\"}";
    }

    /**
     * The fixed third argument is "1"; waiting until the stored user's mobile matches, not merely
     * until a user exists, matters when a second login replaces an earlier user within one test.
     */
    private static void login(String mobile, String password) {
        LoginManager.getInstance().login(mobile, password, "1");
        waitFor(() -> SalesApplication.getInstance().getUserInfo() != null
                && mobile.equals(SalesApplication.getInstance().getUserInfo().getMobile()));
    }

    /**
     * The current mall or store is saved before the activity is built so it is in place when
     * HomeActivity is created; setup() runs create, start and resume.
     */
    private HomeActivity open(String current) {
        SharedPreferencesUtil.updateCurrentMallOrStore(RuntimeEnvironment.getApplication(), current);
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        return mHome.get();
    }

    private HomeActivity home(String mobile, String password, String current) {
        login(mobile, password);
        return open(current);
    }

    /**
     * Idling the main looper after the click runs whatever the click posted before the test
     * inspects the result.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null both when the fragment is missing and when its view is not yet created, so
     * waitFor conditions can call it early.
     */
    private static View find(HomeActivity home, String tag, int id) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    /** The list of a tab fragment once it shows rows; laid out so every row is a child. */
    private static RecyclerView loaded(HomeActivity home, String tag) {
        // The list must exist, be visible and have at least one adapter row before it is laid out
        // and returned.
        waitFor(() -> find(home, tag, R.id.recyclerview) != null
                && find(home, tag, R.id.recyclerview).getVisibility() == View.VISIBLE
                && ((RecyclerView) find(home, tag, R.id.recyclerview)).getAdapter().getItemCount() > 0);
        return layout((RecyclerView) find(home, tag, R.id.recyclerview));
    }

    /**
     * texts and row see only laid-out children, so lists pass through here first; an exact 1080 by
     * 6000 size leaves room for every row in these tests.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /**
     * Reads message_text from each child in order, so every row type in a list passed here must
     * contain that view.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), R.id.message_text));
        }
        return texts;
    }

    /**
     * findViewsWithText matches text that contains the searched string, so a prefix such as
     * "顾客申请退货" finds the full message row; a miss fails the test.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity, checks it is RNActivity and parses the JSON in the named
     * extra: localModule for messages and scans, funcModule for grid taps.
     */
    private static JSONObject rnModule(HomeActivity home, String key) throws Exception {
        Intent rn = shadowOf(home).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), rn.getComponent().getClassName());
        return new JSONObject(rn.getStringExtra(key));
    }

    /** Taps the menu icon; Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void openDrawer(HomeActivity home) {
        click(home.findViewById(R.id.icon_left));
        // At most 100 steps of 16 ms, about 1.6 s of simulated time, each followed by
        // computeScroll to advance the drawer's slide.
        for (int i = 0; i < 100 && !home.mDrawerLayout.isDrawerOpen(home.mDrawerLeft); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.mDrawerLayout.computeScroll();
        }
        assertTrue(home.mDrawerLayout.isDrawerOpen(home.mDrawerLeft));
    }

    /**
     * Copies the bitmap's ARGB pixels into an array and decodes them with ZXing, so tests compare
     * the encoded text instead of pixels.
     */
    private static String decodeQr(Activity screen) throws Exception {
        ImageView image = screen.findViewById(R.id.generate_qr_image);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void messageTabListsFeedAndOpensMessage() throws Exception {
        HomeActivity home = home(WANG, "wang1234", mall("201", "星河购物中心"));
        RecyclerView list = loaded(home, "MessageFragment");
        // Feed order is the greeting row, the notice, then each category followed by its messages.
        assertEquals(Arrays.asList(home.getString(R.string.hi_user, "王芳"),
                "系统将于本周日 02:00-04:00 进行例行维护，届时部分功能暂停使用。",
                "订单消息", "您有 3 笔待发货订单，请尽快处理", "顾客申请退货：订单 20240518001",
                "系统通知", "销售中心新版本已发布，欢迎体验"), texts(list));
        // The greeting row also carries a second line in message_info.
        assertEquals("今天也要元气满满哦！", text(list.getChildAt(0), R.id.message_info));

        // Tapping a message opens the RN screen with the message's type and its payload as a JSON
        // string, here message m2 of type 2.
        click(row(list, "顾客申请退货"));
        JSONObject module = rnModule(home, "localModule");
        assertEquals(2, module.getInt("message_type"));
        assertEquals("m2", new JSONObject(module.getString("payload")).getString("id"));
    }

    @Test
    public void moduleTabShowsGridAndOpensModules() throws Exception {
        // Gives the second seeded module a badge of 150 before this test's server starts.
        seed(s -> s.getJSONArray("modules").getJSONObject(1).put("badge", 150));
        HomeActivity home = home(WANG, "wang1234", mall("201", "星河购物中心"));
        click(home.mTabModuleLayout);
        RecyclerView grid = loaded(home, "ModuleListFragment");
        assertEquals(4, grid.getAdapter().getItemCount());
        View order = row(grid, "订单管理");
        View product = row(grid, "商品查询");
        View member = row(grid, "扫会员码");
        // The order module's 3 shows as a number with no dot, 商品查询 shows only the dot, and 扫会员码
        // hides the whole badge container.
        assertEquals("3", text(order, R.id.badge));
        assertEquals(View.VISIBLE, order.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.badgeDot).getVisibility());
        assertEquals(View.VISIBLE, product.findViewById(R.id.badgeDot).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.badgeContainer).getVisibility());
        // Glide keeps its Request as the target ImageView's tag, so a Request there shows the logo
        // was loaded through Glide.
        assertTrue(order.findViewById(R.id.logo).getTag() instanceof com.bumptech.glide.request.Request);

        // A grid tap passes the module as funcModule, while the member-code cell instead starts
        // QRScanActivity for a result with source_type 4.
        click(order);
        assertEquals("order-manage", rnModule(home, "funcModule").getString("unique_id"));
        click(member);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(4, scan.getIntExtra("source_type", 0));
    }

    @Test
    public void drawerEntriesShowQrCodes() throws Exception {
        // The pick-scan entry becoming visible shows the user's data has arrived; for this account
        // the drawer then shows the order entry, unlike for LI.
        HomeActivity home = home(ZHANG, "zhang888", STORE_301);
        waitFor(() -> home.mPickScanEntry.getVisibility() == View.VISIBLE);
        openDrawer(home);
        assertEquals(View.VISIBLE, home.mOrderEntry.getVisibility());
        Object[][] entries = {
                {home.mInviteEntry, R.string.invite_code, R.string.scan_to_follow, "STAFF-U1003"},
                {home.mSiteEntry, R.string.official_site, R.string.scan_to_site, "_site"},
                {home.mOrderEntry, R.string.order_center_qr, R.string.scan_to_order_center, "_order"},
                {home.mStoreEntry, R.string.store_home_qr, R.string.scan_to_store_home, "_store"}};
        for (Object[] entry : entries) {
            click((View) entry[0]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(GenerateQRActivity.class.getName(), intent.getComponent().getClassName());
            // The QR screen is built from the intent the drawer started, so its title, description
            // and image come from that entry's extras.
            Activity screen = Robolectric.buildActivity(GenerateQRActivity.class, intent).setup().get();
            assertEquals(home.getString((Integer) entry[1]), text(screen.getWindow().getDecorView(), R.id.common_title_text));
            assertEquals(home.getString((Integer) entry[2]), text(screen.getWindow().getDecorView(), R.id.generate_qr_desc));
            assertEquals(entry[3], decodeQr(screen));
            assertTrue(screen.findViewById(R.id.common_title_back).isShown());
            // The back button in the common title must finish the QR screen.
            click(screen.findViewById(R.id.common_title_back));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void titleSwitchesMall() throws Exception {
        HomeActivity home = home(LI, "li123456", mall("201", "星河购物中心"));
        // The arrow appears only for a user who can switch, and the title tap then opens
        // SettingActivity with activity_from 3.
        waitFor(() -> home.mTitleArrow.getVisibility() == View.VISIBLE);
        click(home.findViewById(R.id.title_layout));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("activity_from", 0));
        // Home is paused and stopped, not destroyed, so it can be restarted after the switch.
        mHome.pause().stop();

        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        ChangeMallOrStoreFragment fragment = (ChangeMallOrStoreFragment) setting.get().getCurrentFragment();
        // The LI account has three malls; picking one and tapping the title's right text confirms
        // the choice and finishes the setting screen.
        waitFor(() -> fragment.mRecyclerView.getAdapter().getItemCount() == 3);
        click(row(layout(fragment.mRecyclerView), "锦绣天地广场"));
        click(setting.get().findViewById(R.id.common_title_right_text));
        assertTrue(setting.get().isFinishing());
        setting.pause().stop().destroy();

        // After the restart the title shows the new mall, the server's last_login moves to 202 and
        // the feed reloads with that mall's messages.
        mHome.restart().start().resume();
        assertEquals("锦绣天地广场", home.mTitleText.getText().toString());
        waitFor(() -> "202".equals(lastLoginMall()));
        waitFor(() -> texts(layout((RecyclerView) find(home, "MessageFragment", R.id.recyclerview)))
                .contains("商品“春季新款风衣”已通过审核"));
    }

    @Test
    public void switchScreenListsStoredStoresOffline() {
        HomeActivity home = home(ZHANG, "zhang888", STORE_301);
        waitFor(() -> home.mTitleArrow.getVisibility() == View.VISIBLE);
        click(home.findViewById(R.id.title_layout));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("brand_user", false));
        // The server is stopped before SettingActivity is built, so the store rows must come from
        // what the app already stored.
        mServer.stop();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        ChangeMallOrStoreFragment fragment = (ChangeMallOrStoreFragment) setting.get().getCurrentFragment();
        assertEquals(home.getString(R.string.change_store), text(fragment.getView(), R.id.common_title_text));
        row(layout(fragment.mRecyclerView), "悦享咖啡（锦绣天地店）");
        setting.pause().stop().destroy();
    }

    /** The mall the server records as last logged into. */
    private String lastLoginMall() throws Exception {
        // Asks the server directly with the stored token; the \A delimiter reads the whole body as
        // one token, and the org_id whose last_login is 1 is returned, or null if none is.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.getUrl("/user/get-user-mall-data")).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + SalesApplication.getInstance().getUserInfo().token);
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        JSONArray malls = new JSONObject(body).getJSONObject("data").getJSONArray("mallData");
        for (int i = 0; i < malls.length(); i++) {
            if (malls.getJSONObject(i).getInt("last_login") == 1) {
                return malls.getJSONObject(i).getString("org_id");
            }
        }
        return null;
    }

    @Test
    public void emptyFeedAndNoModules() throws Exception {
        // Dropping the third category and all modules leaves a feed of greeting, notice and an
        // empty-feed row, and a module tab with nothing to show.
        seed(s -> {
            s.getJSONArray("message_categories").remove(2);
            s.put("modules", new JSONArray());
        });
        HomeActivity home = home(LI, "li123456", mall("203", "云杉里购物公园"));
        RecyclerView list = loaded(home, "MessageFragment");
        assertEquals(Arrays.asList(home.getString(R.string.hi_user, "李强"),
                "系统将于本周日 02:00-04:00 进行例行维护，届时部分功能暂停使用。",
                home.getString(R.string.empty_msg)), texts(list));
        // View type 3 is the empty-feed row.
        assertEquals(3, list.getAdapter().getItemViewType(2));

        click(home.mTabModuleLayout);
        waitFor(() -> find(home, "ModuleListFragment", R.id.retry_layout).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_modules),
                ((TextView) find(home, "ModuleListFragment", R.id.retry_msg)).getText().toString());
        // The empty case shows no retry button, unlike a failed load.
        assertEquals(View.GONE, find(home, "ModuleListFragment", R.id.retry_button_title).getVisibility());
    }

    @Test
    public void messageTabOffersRetryOnFailure() throws Exception {
        // An unedited copy is served so the file can be rewritten during the test.
        File seed = seed(s -> { });
        login(WANG, "wang1234");
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        // After login, upgrading is set to true, and the feed load is then expected to fail with
        // request_failed.
        Files.write(seed.toPath(), text.replace("\"upgrading\":false", "\"upgrading\":true").getBytes(StandardCharsets.UTF_8));
        // Each rewrite gets a later timestamp than the one before, 5 s then 10 s ahead, even if
        // both writes fall within the same second.
        seed.setLastModified(System.currentTimeMillis() + 5000);
        HomeActivity home = open(mall("201", "星河购物中心"));
        waitFor(() -> find(home, "MessageFragment", R.id.retry_layout).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.request_failed),
                ((TextView) find(home, "MessageFragment", R.id.retry_msg)).getText().toString());
        Files.write(seed.toPath(), text.getBytes(StandardCharsets.UTF_8));
        seed.setLastModified(System.currentTimeMillis() + 10000);
        // With the seed restored, tapping retry must load rows.
        click(find(home, "MessageFragment", R.id.retry_button_title));
        loaded(home, "MessageFragment");
        mHome.pause().stop().destroy();

        // With the server stopped, a fresh home shows network_problem and hides the list.
        mServer.stop();
        HomeActivity offline = open(mall("201", "星河购物中心"));
        waitFor(() -> find(offline, "MessageFragment", R.id.retry_layout).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.network_problem),
                ((TextView) find(offline, "MessageFragment", R.id.retry_msg)).getText().toString());
        assertEquals(View.GONE, find(offline, "MessageFragment", R.id.recyclerview).getVisibility());
    }

    @Test
    public void drawerAndTitleFollowUserData() {
        HomeActivity home = home(LI, "li123456", mall("201", "星河购物中心"));
        // Waits until the privilege list is stored; for the LI account the pick-scan and order
        // entries stay hidden, and tapping the hidden order entry starts nothing.
        waitFor(() -> home.getSharedPreferences("sales_preferences", 0).contains("MY_AUTH_RULE_LIST"));
        assertEquals(View.GONE, home.mPickScanEntry.getVisibility());
        openDrawer(home);
        assertEquals(View.GONE, home.mOrderEntry.getVisibility());
        assertEquals(View.GONE, home.mStoreEntry.getVisibility()); // a mall user has no store
        click(home.mOrderEntry);
        assertNull(shadowOf(home).getNextStartedActivity());
        mHome.pause().stop().destroy();

        // The WANG account ends with one stored mall, so the arrow stays hidden and a title tap
        // starts nothing.
        login(WANG, "wang1234");
        HomeActivity wang = open(mall("201", "星河购物中心"));
        waitFor(() -> wang.mPickScanEntry.getVisibility() == View.VISIBLE
                && new JSONArray(SharedPreferencesUtil.getMallOrStoreList(wang)).length() == 1);
        assertEquals(View.GONE, wang.mTitleArrow.getVisibility());
        click(wang.findViewById(R.id.title_layout));
        assertNull(shadowOf(wang).getNextStartedActivity());
    }

    @Test
    public void tabsLoadAgainWhenAttachedAfterALoadEndedDetached() {
        HomeActivity home = home(WANG, "wang1234", mall("201", "星河购物中心"));
        click(home.mTabModuleLayout);
        FragmentManager fm = home.getSupportFragmentManager();
        for (String tag : Arrays.asList("MessageFragment", "ModuleListFragment")) {
            Fragment tab = fm.findFragmentByTag(tag);
            // Attaching starts a load, and detaching again with waitForRequests lets it finish
            // while detached; the final attach must still end with rows shown.
            fm.beginTransaction().detach(tab).commitNow();
            // attached, the tab starts a load that ends while it is detached again
            fm.beginTransaction().attach(tab).commitNow();
            fm.beginTransaction().detach(tab).commitNow();
            AppTestSupport.waitForRequests();
            fm.beginTransaction().attach(tab).commitNow();
            loaded(home, tag);
        }
    }

    @Test
    public void scanResultsOpenTheirModules() throws Exception {
        HomeActivity home = home(WANG, "wang1234", mall("201", "星河购物中心"));
        ShadowActivity shadow = shadowOf(home);
        // The three scan sources are the pick-scan entry (2), the right title icon (1) and the
        // member-code call (4).
        Runnable[] scans = {() -> click(home.mPickScanEntry), () -> click(home.findViewById(R.id.icon_right)),
                home::scanMemberCode};
        String[] modules = {"order-manage", "prod-search", "app_scan_member_code"};
        int[] sources = {2, 1, 4};
        for (int i = 0; i < scans.length; i++) {
            scans[i].run();
            Intent scan = shadow.getNextStartedActivity();
            assertEquals(sources[i], scan.getIntExtra("source_type", 0));
            // A cancelled result opens nothing; an OK result's "value" becomes the data of the
            // matching module.
            shadow.receiveResult(scan, Activity.RESULT_CANCELED, null);
            assertNull(shadow.getNextStartedActivity());
            scans[i].run();
            shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("value", "V" + i));
            JSONObject module = rnModule(home, "localModule");
            assertEquals(modules[i], module.getString("unique_id"));
            assertEquals("V" + i, module.getString("data"));
        }
    }

    @Test
    public void tabsSwitchFragmentsAndTitle() {
        HomeActivity home = home(LI, "li123456", mall("201", "星河购物中心"));
        waitFor(() -> home.mTitleArrow.getVisibility() == View.VISIBLE);
        Fragment messages = home.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        click(home.mTabModuleLayout);
        Fragment modules = home.getSupportFragmentManager().findFragmentByTag("ModuleListFragment");
        assertTrue(messages.isHidden());
        assertTrue(home.mTabModuleLayout.isSelected());
        assertFalse(home.mTabHomeLayout.isSelected());
        assertEquals("星河购物中心", home.mTitleText.getText().toString());

        // On the settings tab the title reads user_setting, the arrow hides and title taps start
        // nothing.
        click(home.mTabUserSettingLayout);
        assertTrue(modules.isHidden());
        assertEquals(home.getString(R.string.user_setting), home.mTitleText.getText().toString());
        assertEquals(View.GONE, home.mTitleArrow.getVisibility());
        click(home.findViewById(R.id.title_layout));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Index 7 is not a tab, and the settings tab stays selected.
        home.switchTab(7);
        assertTrue(home.mTabUserSettingLayout.isSelected());

        // A new intent with tab_index TAB_HOME shows the same MessageFragment instance again and
        // restores the mall title and arrow.
        mHome.newIntent(new Intent().putExtra("tab_index", HomeActivity.TAB_HOME));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(messages, home.getSupportFragmentManager().findFragmentByTag("MessageFragment"));
        assertFalse(messages.isHidden());
        assertTrue(home.mTabHomeLayout.isSelected());
        assertEquals("星河购物中心", home.mTitleText.getText().toString());
        assertEquals(View.VISIBLE, home.mTitleArrow.getVisibility());
    }
}
