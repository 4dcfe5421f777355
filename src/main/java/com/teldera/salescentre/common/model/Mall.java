/*
 * Holds one mall entry from a JSON payload and picks the selected one from a list. Text goes
 * through parse(String) or parseList into parse(JSONObject), which reads fixed keys and keeps the
 * source text in jsonStr. findSelected then chooses among parsed entries by the lastLogin flag.
 */
package com.teldera.salescentre.common.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mall {

    public String id;
    public String name;
    public String userType;
    public String uniqueId;
    public String groupId;
    public int lastLogin; //1：选中，0：未选中
    public String jsonStr;

    public boolean isSelected(){
        return lastLogin == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null){
            return false;
        }

        if (o instanceof Mall) {
            Mall temp = (Mall) o;
            // Malls are equal when their ids match, whatever the other fields hold; id comes from
            // "org_id".
            return temp.id.equals(id);
        }

        return false;
    }

    public boolean isBrandUser(){
        // userType must be numeric text: a missing "user_type" key yields "", and Integer.valueOf
        // throws NumberFormatException on that.
        return Integer.valueOf(userType) == UserInfo.USER_TYPE_BRAND;
    }

    public static Mall parse(JSONObject json){
        Mall result = new Mall();
        result.id = json.optString("org_id");
        result.name = json.optString("mall_name");
        result.userType = json.optString("user_type");
        result.uniqueId = json.optString("unique_id");
        result.groupId = json.optString("group_id");
        result.lastLogin = json.optInt("last_login");
        result.jsonStr = json.toString();
        return result;
    }

    public static Mall parse(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            // Empty or null text gives null, the same result as malformed JSON.
            return null;
        }

        Mall result = null;
        try{
            JSONObject json = new JSONObject(jsonStr);
            result = parse(json);
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("Mall.parse() error!!! " + e.getMessage());
        }

        return result;
    }

    public static List<Mall> parseList(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        // If the text is not a valid JSON array, the error is logged and this empty list is
        // returned, so null means only empty input.
        List<Mall> rList = new ArrayList<Mall>();
        try{

            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                rList.add(parse(array.optJSONObject(i)));
            }

        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("Mall.parseList() error!!! " + e.getMessage());
        }

        return rList;
    }

    public static Mall findSelected(List<Mall> list){
        // A single entry is returned even when its lastLogin is 0; with several, the first flagged
        // 1 wins, and null means none is flagged or the list is empty.
        if (list.size() == 1){
            return list.get(0);
        }
        for (int i = 0; i < list.size(); i++) {
            Mall temp = list.get(i);
            if (temp.isSelected()){
                return temp;
            }
        }

        return null;
    }
}
