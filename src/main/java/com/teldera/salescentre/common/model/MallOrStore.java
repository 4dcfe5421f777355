/*
 * Models a login target that is either a mall or a brand store, with a JSON form that round-trips.
 * getJSONStr writes the same nine keys that parse(String) reads, so its output rebuilds an equal
 * object. parseList expects an array of such entries, and findSelected picks the current one from
 * the result. Unlike Mall, no source text is kept, so keys outside the nine are dropped.
 */
package com.teldera.salescentre.common.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrStore {

    public String id;
    public String name;
    public String type; //1：购物中心，2：品牌方
    public String uniqueId;
    public String mallId;
    public String storeId;
    public String groupId;
    public String mallName;
    public int lastLogin; //1：选中，0：未选中

    public boolean isBrandUser(){
        // type must be numeric text compared with UserInfo.USER_TYPE_BRAND (2); the "" from a
        // missing "type" key makes Integer.valueOf throw.
        return Integer.valueOf(type) == UserInfo.USER_TYPE_BRAND;
    }

    public String getMallId(){
        // Maps both null and "" to "", so callers get a non-null value.
        return TextUtils.isEmpty(mallId) ? "" : mallId;
    }

    public String getStoreId(){
        return TextUtils.isEmpty(storeId) ? "" : storeId;
    }

    public MallOrStore(String id,
                       String name,
                       String uniqueId,
                       String type,
                       int lastLogin,
                       String groupId,
                       String mallId,
                       String storeId,
                       String mallName){

        this.uniqueId = uniqueId;
        this.type = type;
        this.id = id;
        this.name = name;
        this.lastLogin = lastLogin;
        this.mallId = mallId;
        this.storeId = storeId;
        this.groupId = groupId;
        this.mallName = mallName;
    }

    public boolean isSelected(){
        return lastLogin == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null){
            return false;
        }

        if (o instanceof MallOrStore) {
            MallOrStore temp = (MallOrStore) o;
            // Equality needs a matching non-null type as well as a matching id, so type "1" with
            // id "7" is not equal to type "2" with id "7".
            if (temp.type != null && temp.type.equals(type)){
                return temp.id.equals(id);
            }
            return false;
        }
        return false;
    }

    public String getJSONStr(){
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("name", name);
            result.put("mall_name", mallName);
            result.put("type", type);
            result.put("unique_id", uniqueId);
            // Written as a number, which optInt in parse reads back unchanged.
            result.put("last_login", lastLogin);
            result.put("mall_id", mallId);
            result.put("store_id", storeId);
            result.put("group_id", groupId);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when put throws, so the caller gets null instead of text.
        return null;
    }

    public static MallOrStore parse(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            String id = json.optString("id");
            String name = json.optString("name");
            String mallName = json.optString("mall_name");
            String type = json.optString("type");
            String uniqueId = json.optString("unique_id");
            int lastLogin = json.optInt("last_login");
            String mallId = json.optString("mall_id");
            String storeId = json.optString("store_id");
            String groupId = json.optString("group_id");
            // The constructor takes groupId before mallId and storeId, with mallName last, so
            // arguments must follow that order.
            return  new MallOrStore(id,name,uniqueId,type,lastLogin,groupId,mallId,storeId,mallName);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public static List<MallOrStore> parseList(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        List<MallOrStore> rList = new ArrayList<MallOrStore>();
        try{

            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                // Each element is read with optString and reparsed by parse(String), so an object
                // element goes through its JSON text; an element that parses to nothing adds null
                // to the list.
                rList.add(parse(array.optString(i)));
            }

        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("MallOrStore.parseList() error!!! " + e.getMessage());
        }

        return rList;
    }

    public static MallOrStore findSelected(List<MallOrStore> list){
        // A one-element list returns that element regardless of its flag; otherwise the first with
        // lastLogin 1, or null.
        if (list.size() == 1){
            return list.get(0);
        }

        for (int i = 0; i < list.size(); i++) {
            MallOrStore temp = list.get(i);
            if (temp.isSelected()){
                return temp;
            }
        }

        return null;
    }
}
