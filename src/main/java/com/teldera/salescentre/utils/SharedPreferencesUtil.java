/*
 * Static helpers persist the logged-in account and session data in the sales_preferences file.
 * Each call opens the file, reads or writes one key, and commits synchronously, returning commit's
 * success flag. The password is AES-encrypted with a fixed key before saving and decrypted with
 * the same key on read, and failures only raise a toast. clearAccount wipes the whole file, while
 * clearUserInfo only blanks the user info entry.
 */
package com.teldera.salescentre.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;

public class SharedPreferencesUtil {
    /**
     * The same key is used by encryptPassword and decryptPassword, so changing it would stop
     * already-saved passwords from decrypting to the same text.
     */
    private static final String ENCRYPT_KEY = "<ENCRYPTION_KEY>";

    public static boolean encryptPassword(Context context, String strAccount,
                                          String strPassword) {
        // start encrypt password value.
        String strPasswordEncrypted = "";
        // A null or empty password skips encryption and leaves the empty string, which is then
        // saved as MY_PASSWORD.
        if(!TextUtils.isEmpty(strPassword)){
            try{
                strPasswordEncrypted = AESEncryptor.encrypt(ENCRYPT_KEY, strPassword);
            }catch (Exception ex){
                // On an encrypt exception the value stays the empty string, so it is still written
                // below, and the account is saved alongside it.
                SalesApplication.getInstance().showToast(R.string.error_encrypt_failed);
            }
        }

        // then save to SharedPreferences
        SharedPreferences preferences = context.getSharedPreferences(
                "sales_preferences", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("MY_ACCOUNT", strAccount);
        // Only a null result from the encrypt call leaves the previously stored password in place.
        if(strPasswordEncrypted != null){
            editor.putString("MY_PASSWORD", strPasswordEncrypted);
        }

        // commit writes synchronously and returns whether the write reached disk.
        return editor.commit();
    }

    /**
     * 清除sales_preferences中的全部数据（含用户帐户信息）
     */
    public static void clearAccount(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Removes every key in sales_preferences, not only the account. Device id, mall/store,
        // site, role, privilege, auth list, user info and start count are lost, along with
        // anything SPUtils stored. The app_preferences file is left alone.
        editor.clear();
        editor.commit();
    }

    /**
     * 取得用户帐户信息（账号，密码）
     */
    public static void decryptPassword(Context context,
                                       StringBuffer accountOut, StringBuffer passwordOut) {
        // Results come back by appending to the caller's StringBuffers, so any text already in
        // them stays in front of the stored values.
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences", Context.MODE_PRIVATE);
        String account = preferences.getString("MY_ACCOUNT", "");
        String encryptedPassword = preferences.getString("MY_PASSWORD", "");
        String passwordDecrypted = "";
        // With no stored password nothing is appended to passwordOut. On a decrypt exception an
        // empty string is appended, so in both cases its content is unchanged.
        if(!TextUtils.isEmpty(encryptedPassword)) {
            try {
                passwordDecrypted = AESEncryptor.decrypt(
                    ENCRYPT_KEY, encryptedPassword);
            } catch (Exception ex) {
                LogUtil.d("ex.getmessage" + ex.getMessage());
                SalesApplication.getInstance().showToast(R.string.error_decrypt_failed);
            }
            passwordOut.append(passwordDecrypted);
        }
        // The account is appended in every case, and it is an empty string if none was saved.
        accountOut.append(account);
    }

    /**
     * 获取DeviceId
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        // Returns null when setDeviceId has not run since the last clearAccount.
        return preferences.getString("device_id", null);
    }

    public static boolean setDeviceId(Context context, String pId) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("device_id", pId);

        return editor.commit();
    }

    /**
     * The selected mall or store is kept under current_mall_store, separate from the mall_store
     * list JSON. Reading it returns null when nothing has been saved.
     */
    public static String getCurrentMallOrStore(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString("current_mall_store", null);
    }

    /**
     * 保存currerntMallOrStore
     */
    public static boolean updateCurrentMallOrStore(Context context, String currentMallOrStore){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("current_mall_store", currentMallOrStore);
        return  editor.commit();
    }

    /**
     * 保存Mall/Store
     */
    public static boolean updateMallOrStoreList(Context context, String mallOrStoreJson){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("mall_store", mallOrStoreJson);
        return  editor.commit();
    }

    public static String getMallOrStoreList(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString("mall_store", null);
    }

    /**
     * The auth rule JSON is kept under MY_AUTH_RULE_LIST. clearAccount removes it, but
     * clearUserInfo does not touch it.
     */
    public static boolean updateAuthList(Context context, String authListJson){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("MY_AUTH_RULE_LIST", authListJson);
        return  editor.commit();
    }

    public static String getAuthList(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        // Defaults to "[]", an empty JSON array, unlike the other getters here that default to
        // null, so a missing list reads as empty rather than null.
        return preferences.getString("MY_AUTH_RULE_LIST", "[]");
    }

    /**
     * order_site and store_site are independent keys, and each getter returns null until its
     * update method has saved a value.
     */
    public static boolean updateOrderSite(Context context, String orderSiteJson){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("order_site", orderSiteJson);
        return  editor.commit();
    }

    public static String getOrderSite(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString("order_site", null);
    }

    public static boolean updateStoreSite(Context context, String storeSiteJson){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("store_site", storeSiteJson);
        return  editor.commit();
    }

    public static String getStoreSite(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString("store_site", null);
    }
    /**
     * 存储当前用户权限信息
     */
    public static boolean saveUserRoles(Context context,String pRoleData) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("curr_role_data", pRoleData);
        return  editor.commit();
    }
    /**
     *获取当前用户权限信息
     */
    public static String getUserRoles(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString("curr_role_data", null);
    }
    /**
     * 存储数据权限信息
     */
    public static boolean saveUserPrivileges(Context context,String pJson) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("data_privilege", pJson);
        return  editor.commit();
    }

    /**
     * 获取数据权限信息
     */
    public static String getUserPrivileges(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString("data_privilege", null);
    }

    public static boolean saveUserInfo(Context context,String info) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("MY_USER_INFO", info);
        LogUtil.e("=== userinfo saveUserInfo() :" + info);
        return  editor.commit();
    }

    public static String getUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        String user = preferences.getString("MY_USER_INFO", null);
        LogUtil.e("=== userinfo getUserInfo() :" + user);
        return user;

    }

    /**
     * 清除userInfo
     */
    public static boolean clearUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sales_preferences", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Writes an empty string instead of removing the key, so getUserInfo afterwards returns ""
        // rather than null.
        editor.putString("MY_USER_INFO", "");
        LogUtil.e("=== userinfo clearUserInfo() ");
        return editor.commit();
    }

    public static long updateStartCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sales_preferences",
                Context.MODE_PRIVATE);
        // A missing counter starts from 0, so the first call stores and returns 1. The commit
        // result is ignored, and the incremented count is returned even if the write fails.
        long count = sharedPreferences.getLong("start_count", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("start_count", count);
        editor.commit();
        return count;
    }

}
