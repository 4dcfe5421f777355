/*
 * Turns role records from JSON into Role objects; parse(String) and parseList both go through
 * parse(JSONObject), which reads "role_id", "role_name" and "mall_name".
 */
package com.teldera.salescentre.common.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Role {

    public String id;
    public String name;
    public String mallName;
    public String jsonStr;

    public static Role parse(JSONObject json){
        Role result = new Role();
        result.id = json.optString("role_id");
        result.name = json.optString("role_name");
        result.mallName = json.optString("mall_name");
        // jsonStr is never set here, so it stays null on parsed roles, unlike Mall and Store.
        return result;
    }

    public static Role parse(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        // Left null when the text is not a valid JSON object; the error is printed and logged.
        Role result = null;
        try{
            JSONObject json = new JSONObject(jsonStr);
            result = parse(json);
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("Role.parse() error!!! " + e.getMessage());
        }

        return result;
    }

    public static List<Role> parseList(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            // Empty or null input gives null, while invalid array text gives an empty list after
            // the error is logged.
            return null;
        }

        List<Role> rList = new ArrayList<Role>();
        try{

            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                rList.add(parse(array.optJSONObject(i)));
            }

        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("Role.parseList() error!!! " + e.getMessage());
        }

        return rList;
    }
}
