/*
 * Holds the user's profile and token and converts it to and from JSON. parse reads eleven keys
 * into fields and toJsonStr writes the same keys back, so its output can be fed to parse again.
 * The USER_TYPE constants are what the other model classes' isBrandUser checks compare against.
 */
package com.teldera.salescentre.common.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /**
     * The string-typed userType fields of the other models are compared with these after
     * conversion to int.
     */
    public static final int USER_TYPE_MALL = 1;
    public static final int USER_TYPE_BRAND = 2;

    public String id;
    public String uniqueId;
    public int userType;
    public String userName;
    public String avatar;
    public String mobile;
    public String mobileStr;
    public int hasPassword; //1:已设置，0：未设置
    public String token;
    public int weworkEnable;  //是否开权限(企业微信)，1：是，0：否
    public int weworkBind; //是否已绑定企业微信，1：是，0：否

    public boolean isBrandUser(){
        return userType == USER_TYPE_BRAND;
    }

    public String getMobile(){
        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }

    public static UserInfo parse(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        UserInfo result = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // The object is created only after the text parses, so malformed input returns null
            // rather than a half-filled object.
            result = new UserInfo();
            result.id = json.optString("id");
            // optInt gives 0 for a missing key, which matches neither USER_TYPE_MALL nor
            // USER_TYPE_BRAND.
            result.userType = json.optInt("user_type");
            result.uniqueId = json.optString("unique_id");
            result.userName = json.optString("user_name");
            result.avatar = json.optString("avatar");
            result.mobile = json.optString("mobile");
            result.mobileStr = json.optString("mobile_str");
            result.hasPassword = json.optInt("has_password");
            result.token = json.optString("token");
            result.weworkEnable = json.optInt("wework_enable");
            result.weworkBind = json.optInt("wework_bind");
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("UserInfo.parse() error!!! " + e.getMessage());
        }
        return result;
    }

    /**
     * Writes the keys parse reads, so a round trip through parse keeps every field.
     */
    public String toJsonStr(){
        try {
            JSONObject json = new JSONObject();
            json.put("id",this.id);
            json.put("unique_id",this.uniqueId);
            // Numeric fields are written as numbers, matching the optInt reads in parse.
            json.put("user_type",this.userType);
            json.put("user_name",this.userName);
            json.put("avatar",this.avatar);
            json.put("mobile",this.mobile);
            json.put("mobile_str",this.mobileStr);
            json.put("has_password",this.hasPassword);
            json.put("token",this.token);
            json.put("wework_enable",this.weworkEnable);
            json.put("wework_bind",this.weworkBind);
            return json.toString();
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("UserInfo.toJsonStr() error!!! " + e.getMessage());
        }
        // Reached only when put throws; the error is logged and null returned.
        return null;
    }
}
