/*
 * Checks, under Robolectric, the rules the login flow depends on, with each test standing alone
 * against the test application. The tests cover start-up as the main process and how server JSON
 * becomes users, malls, stores, messages and modules. They also cover how a selected mall or store
 * is picked, how the environment tag is stored and formatted, how passwords are scored and stored,
 * and how the JSON callback turns failure codes and error bodies into toasts. The private Probe
 * subclass exposes the callback's success check. failToast resets the toast shadow before each
 * failure so only the newest toast is read.
 */
package com.teldera.salescentre;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Process;

import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.common.model.Mall;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.Store;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.model.Message;
import com.teldera.salescentre.home.model.Module;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.utils.AppSPUtil;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the login jobs rest on: start, parsing, selection, env tag, passwords, error codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * The Robolectric application for this test; SalesApplication.getInstance() is expected to
     * return this same object.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsAsMainProcess() {
        // The process name found for the current pid must equal the package name, which is how the
        // main process is recognised.
        assertEquals(mApp.getPackageName(), CommonUtil.getProcessName(mApp, Process.myPid()));
        assertSame(mApp, SalesApplication.getInstance());
        // mDensity is static and set during start-up, so a positive value shows start-up ran
        // before the test body.
        assertTrue(SalesApplication.mDensity > 0);
        assertTrue(SalesApplication.getInstance().getChannelId() != null);
    }

    @Test
    public void parsesServerData() throws Exception {
        // user_type 2 marks a brand user, and since no mobile field is given, getMobile() is
        // expected to return an empty string rather than null.
        UserInfo user = UserInfo.parse("{\"id\":\"1003\",\"user_type\":2,\"user_name\":\"张伟\",\"has_password\":1,"
                + "\"token\":\"t\",\"wework_enable\":1}");
        assertTrue(user.isBrandUser());
        assertEquals("张伟", user.userName);
        assertEquals(1, user.weworkEnable);
        assertEquals("", user.getMobile());
        // Unparseable or empty input yields null instead of throwing.
        assertNull(UserInfo.parse("not json"));
        assertNull(UserInfo.parse(""));

        // With the first argument true the row is read as a store: id and storeId both come from
        // store_id, mallId from org_id and name from store_name.
        List<MallOrStore> stores = CommonUtil.parseMallOrStore(true, "[{\"store_id\":\"301\",\"org_id\":\"201\","
                + "\"group_id\":\"11\",\"store_name\":\"悦享咖啡\",\"mall_name\":\"星河\",\"user_type\":2,\"last_login\":1}]");
        MallOrStore store = stores.get(0);
        assertEquals("301", store.id);
        assertEquals("301", store.storeId);
        assertEquals("201", store.mallId);
        assertEquals("悦享咖啡", store.name);
        assertTrue(store.isBrandUser());
        // With false the row is read as a mall: mallId and name come from org_id and mall_name,
        // and getStoreId() falls back to "".
        MallOrStore mall = CommonUtil.parseMallOrStore(false,
                "[{\"org_id\":\"202\",\"mall_name\":\"锦绣\",\"user_type\":1,\"group_id\":\"11\"}]").get(0);
        assertEquals("202", mall.mallId);
        assertEquals("锦绣", mall.name);
        assertEquals("", mall.getStoreId());
        assertFalse(mall.isBrandUser());
        // Empty input gives null, not an empty list.
        assertNull(CommonUtil.parseMallOrStore(false, ""));
        // Stored as JSON and read back.
        MallOrStore back = MallOrStore.parse(store.getJSONStr());
        // The round trip keeps equality and also fields beyond the display name, such as mall_name
        // and last_login.
        assertEquals(store, back);
        assertEquals("星河", back.mallName);
        assertEquals(1, back.lastLogin);
        // parseList takes a JSON array of getJSONStr() objects, one entry per element, so two
        // objects give a size of 2.
        assertEquals(2, MallOrStore.parseList("[" + store.getJSONStr() + "," + mall.getJSONStr() + "]").size());

        // Categories each followed by their messages; the notice; modules.
        List<Message> rows = Message.parseList("[{\"category_id\":\"1\",\"category_name\":\"订单消息\",\"messages\":"
                + "[{\"message\":\"a\",\"type\":1},{\"message\":\"b\",\"type\":2}]},{\"category_id\":\"2\"}]");
        // Each category adds one row and each of its messages adds one more: 2 categories plus 2
        // messages give 4, even though category 2 has no messages key.
        assertEquals(4, rows.size());
        // viewType 1 is a category row and 2 a message row; rows run category 1, "a", "b",
        // category 2, so index 2 is message "b" with its type and raw JSON kept in msgStr.
        assertEquals(1, rows.get(0).viewType);
        assertEquals("订单消息", rows.get(0).text);
        assertEquals(2, rows.get(2).viewType);
        assertEquals(2, rows.get(2).type);
        assertEquals("b", new JSONObject(rows.get(2).msgStr).getString("message"));
        // The notice row gets its own viewType, 4.
        assertEquals(4, Message.parseNotice("{\"content\":\"维护\"}").viewType);
        // null gives an empty list here, unlike UserInfo.parse, which returns null.
        assertTrue(Message.parseList(null).isEmpty());
        List<Module> modules = Module.parseList("[{\"unique_id\":\"order-manage\",\"name\":\"订单管理\",\"badge\":3},"
                + "{\"unique_id\":\"prod-search\"}]");
        // A module without badge defaults to 0, and jsonStr keeps the module's raw JSON.
        assertEquals(3, modules.get(0).badge);
        assertEquals(0, modules.get(1).badge);
        assertEquals("prod-search", new JSONObject(modules.get(1).jsonStr).getString("unique_id"));
        // Malformed input gives an empty list rather than null.
        assertTrue(Module.parseList("oops").isEmpty());
    }

    @Test
    public void findSelectedTakesTheOnlyOrTheLastLoggedIn() {
        // Three cases for findSelected: a single entry is chosen even without last_login, among
        // several the one with last_login 1 wins, and several with none marked give null.
        String one = "[{\"org_id\":\"201\",\"user_type\":1}]";
        String two = "[{\"org_id\":\"201\",\"user_type\":1},{\"org_id\":\"202\",\"user_type\":1,\"last_login\":1}]";
        String none = "[{\"org_id\":\"201\",\"user_type\":1},{\"org_id\":\"202\",\"user_type\":1}]";
        assertEquals("201", MallOrStore.findSelected(CommonUtil.parseMallOrStore(false, one)).id);
        assertEquals("202", MallOrStore.findSelected(CommonUtil.parseMallOrStore(false, two)).id);
        assertNull(MallOrStore.findSelected(CommonUtil.parseMallOrStore(false, none)));
        // Mall and Store have their own parseList and findSelected with the same rule; Store rows
        // are keyed by store_id.
        assertEquals("202", Mall.findSelected(Mall.parseList(two)).id);
        assertNull(Mall.findSelected(Mall.parseList(none)));
        assertEquals("302", Store.findSelected(Store.parseList(
                "[{\"store_id\":\"301\"},{\"store_id\":\"302\",\"last_login\":1}]")).id);
    }

    @Test
    public void envTagIsResetForOldInstallsAndFormattedAsPath() {
        // Mode 0 opens the private "app_preferences" file, where AppSPUtil keeps the env tag and
        // the recorded version code.
        SharedPreferences sp = mApp.getSharedPreferences("app_preferences", 0);
        // On a fresh install the default tag "i" is returned and the current version code, 25
        // here, is recorded.
        assertEquals("i", AppSPUtil.getEnvTag(mApp));
        assertEquals(25, sp.getInt("version_code", 0));
        // A stored tag is returned while the recorded version code is current.
        sp.edit().putString("env_tag", "t").commit();
        assertEquals("t", AppSPUtil.getEnvTag(mApp));
        // Once the recorded code is older (24 < 25), the stored tag is dropped and the default "i"
        // returns.
        sp.edit().putInt("version_code", 24).commit();
        assertEquals("i", AppSPUtil.getEnvTag(mApp));

        // The application keeps its own in-memory tag as a path segment: "i" becomes "/i", while
        // an empty tag stays "" instead of becoming "/".
        SalesApplication app = SalesApplication.getInstance();
        assertEquals("/i", app.getEnvTag());
        app.updateEnvTagInMem("test");
        assertEquals("/test", app.getEnvTag());
        app.updateEnvTagInMem("");
        assertEquals("", app.getEnvTag());
    }

    @Test
    public void passwordComplexityAndStoredPassword() {
        // The expected score rises by one with each kind of character added: digits only 1, plus
        // lowercase 2, plus uppercase 3, plus a symbol 4; empty scores 0.
        assertEquals(0, CommonUtil.getComplexityOfPassword(""));
        assertEquals(1, CommonUtil.getComplexityOfPassword("123456"));
        assertEquals(2, CommonUtil.getComplexityOfPassword("abc123"));
        assertEquals(3, CommonUtil.getComplexityOfPassword("Abc123"));
        assertEquals(4, CommonUtil.getComplexityOfPassword("Abc12#"));

        // A true result means the account and password were written to MY_PASSWORD in
        // "sales_preferences", and the stored text must not contain the plain password.
        assertTrue(SharedPreferencesUtil.encryptPassword(mApp, "13800000001", "wang1234密码"));
        String stored = mApp.getSharedPreferences("sales_preferences", 0).getString("MY_PASSWORD", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("wang1234"));
        // decryptPassword fills caller-supplied buffers instead of returning values, and non-ASCII
        // characters in the password must survive the round trip.
        StringBuffer account = new StringBuffer();
        StringBuffer password = new StringBuffer();
        SharedPreferencesUtil.decryptPassword(mApp, account, password);
        assertEquals("13800000001", account.toString());
        assertEquals("wang1234密码", password.toString());
        // A fresh IV each time: the same password encrypts differently.
        SharedPreferencesUtil.encryptPassword(mApp, "13800000001", "wang1234密码");
        assertNotEquals(stored, mApp.getSharedPreferences("sales_preferences", 0).getString("MY_PASSWORD", ""));
    }

    /**
     * Exists only to reach isSuccess from the test; showError decides whether failures raise a
     * toast.
     */
    private static class Probe extends BaseJsonCallback {
        Probe(boolean showError) {
            super(showError);
        }

        /**
         * Parses the raw body so a test can feed isSuccess any JSON.
         */
        boolean check(String json) throws Exception {
            return isSuccess(new JSONObject(json));
        }
    }

    /**
     * Resetting first means a missing toast reads as null instead of an earlier one; onFail's
     * second argument is passed as null.
     */
    private String failToast(int code) {
        ShadowToast.reset();
        new Probe(true).onFail(new NetResponse(code), null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void baseJsonCallbackErrors() throws Exception {
        // Negative codes map to fixed local texts: -1 unavailable, -2 timeout, -3 local error, and
        // -7 the generic local error.
        assertEquals(mApp.getString(R.string.connect_unavailable), failToast(-1));
        assertEquals(mApp.getString(R.string.connect_timeout), failToast(-2));
        assertEquals(mApp.getString(R.string.connect_local_error), failToast(-3));
        assertEquals(mApp.getString(R.string.connect_local_error_others), failToast(-7));
        // An HTTP status such as 500 shows the busy text with the code in parentheses.
        assertEquals("服务器繁忙,请稍后重试(500)", failToast(500));
        ShadowToast.reset();
        // With showError false a failure raises no toast.
        new Probe(false).onFail(new NetResponse(-1), null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Code 200 is success with no toast; code 400 fails and toasts the server's message only
        // when showError is true; a body without code fails silently.
        assertTrue(new Probe(true).check("{\"code\":200,\"message\":\"ok\"}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new Probe(true).check("{\"code\":400,\"message\":\"账号或密码错误\"}"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertFalse(new Probe(false).check("{\"code\":400,\"message\":\"账号或密码错误\"}"));
        assertFalse(new Probe(true).check("{}"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
