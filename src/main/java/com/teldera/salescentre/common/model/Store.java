/*
 * Models a user's store entry, parsed from JSON as Mall is: text goes through parse(String) or
 * parseList into parse(JSONObject), which fills the fields and keeps the source text. findSelected
 * then chooses the current store by lastLogin.
 */
package com.teldera.salescentre.common.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    /**
     * Filled from "store_id", the same key as storeId, so both hold the same value after parse.
     */
    public String id; //storeId
    public String groupId;
    public String mallId;
    public String uniqueId;
    public String userName;
    public String mobile;
    public String userType;
    public String mallName;
    public int lastLogin; //1：选中，0：未选中
    public String storeId;
    public String storeName;
    public String storeAliasName;
    public String jsonStr;

    public boolean isSelected(){
        return lastLogin == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null){
            return false;
        }

        if (o instanceof Store) {
            Store temp = (Store) o;
            // Equality compares only id, that is, the "store_id" value.
            return temp.id.equals(id);
        }

        return false;
    }

    public boolean isBrandUser(){
        // userType must be numeric text; the "" from a missing "user_type" key makes
        // Integer.valueOf throw.
        return Integer.valueOf(userType) == UserInfo.USER_TYPE_BRAND;
    }

    public static Store parse(JSONObject json){
        Store result = new Store();
        result.id = json.optString("store_id");
        result.groupId = json.optString("group_id");
        // Read from "org_id", the key Mall.parse uses for a mall's id, so mallId lines up with
        // Mall.id.
        result.mallId = json.optString("org_id");
        result.uniqueId = json.optString("unique_id");
        result.userName = json.optString("user_name");
        result.mobile = json.optString("mobile");
        result.userType = json.optString("user_type");
        result.mallName = json.optString("mall_name");
        result.lastLogin = json.optInt("last_login");
        result.storeId = json.optString("store_id");
        result.storeName = json.optString("store_name");
        result.storeAliasName = json.optString("store_alias_name");
        result.jsonStr = json.toString();
        return result;
    }

    public static Store parse(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        Store result = null;
        try{
            JSONObject json = new JSONObject(jsonStr);
            result = parse(json);
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("Store.parse() error!!! " + e.getMessage());
        }

        return result;
    }

    public static List<Store> parseList(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        // Returned empty when the text is not a valid JSON array; null comes only from empty
        // input.
        List<Store> rList = new ArrayList<Store>();
        try{

            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                rList.add(parse(array.optJSONObject(i)));
            }

        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("Store.parseList() error!!! " + e.getMessage());
        }

        return rList;
    }

    public static Store findSelected(List<Store> list){
        // One store is returned as selected even with lastLogin 0; among several, the first
        // flagged 1 wins, else null.
        if (list.size() == 1){
            return list.get(0);
        }
        for (int i = 0; i < list.size(); i++) {
            Store temp = list.get(i);
            if (temp.isSelected()){
                return temp;
            }
        }

        return null;
    }
}
