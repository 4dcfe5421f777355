/*
 * Two settings are kept in the app_preferences file, apart from the sales_preferences file the
 * other helpers use. One is whether the contract agreement was accepted. The other is an
 * environment tag stamped with version code 25. getEnvTag reads the tag and, when the stamp is
 * older or the tag is empty, resets the tag through updateEnvTagVersion.
 */
package com.teldera.salescentre.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teldera.salescentre.SalesApplication;

public class AppSPUtil {
    /**
     * 取得contract协议的数据
     */
    public static int getContractAgreement(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // Returns 0 until setContractAgreement has stored 1.
        return sp.getInt("contract_agreement", 0);
    }

    /**
     * 同意协议后将此保存进preferences中
     */
    public static boolean setContractAgreement(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("contract_agreement", 1);
        return editor.commit();
    }

    /**
     * 更新Env Tag，同时更新VersionCode
     */
    public static boolean updateEnvTagVersion(Context context, String envTag) {
        // The in-memory tag changes before the disk write, so it is updated even when commit
        // returns false.
        SalesApplication.getInstance().updateEnvTagInMem(envTag);
        SharedPreferences sp = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("env_tag", envTag);
        editor.putInt("version_code", 25);
        return editor.commit();
    }

    /**
     * 从Preferences获取当前Env Tag, 如果存储的版本号低于25或Tag为空，则将Tag更新为"i"
     */
    public static String getEnvTag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        String tag = sp.getString("env_tag", "");
        int version = sp.getInt("version_code", 0);
        // A missing version reads as 0, so a first run takes this branch. For example, version 20
        // with tag "x" is replaced by "i" and version 25 is written, so later calls skip the
        // reset.
        if (25 > version || TextUtils.isEmpty(tag)) {
            tag = "i";
            updateEnvTagVersion(context, tag);
        }
        return tag;
    }
}
