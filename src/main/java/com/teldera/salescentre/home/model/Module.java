/*
 * Parses module entries (unique id, name, logo, badge count) from a JSON object, object text or
 * array text, and keeps each entry's full JSON text in jsonStr. The string overload and parseList
 * both hand each object to parse(JSONObject).
 */
package com.teldera.salescentre.home.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module {

    public String uniqueId;
    public String name;
    public String logo;
    /**
     * The default of 0 is overwritten by parse, which also gives 0 when the badge key is missing.
     */
    public int badge = 0;
    public String jsonStr;

    public static Module parse(JSONObject jsonModule) {
        Module m = new Module();
        m.uniqueId = jsonModule.optString("unique_id");
        m.name = jsonModule.optString("name");
        m.logo = jsonModule.optString("logo");
        m.badge = jsonModule.optInt("badge");
        // Holds the whole object, including keys that are not mapped to fields.
        m.jsonStr = jsonModule.toString(); //原始json string

        return m;
    }

    public static Module parse(String jsonStr) {
        // Returns null for empty text or for text that is not a JSON object.
        if(TextUtils.isEmpty(jsonStr) ) return null;
        try {
            JSONObject jso = new JSONObject(jsonStr);
            return parse(jso);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("Module.parse() error!!! " + e.getMessage());
        }
        return null;
    }

    public static List<Module> parseList(String jsonArrayStr) {
        List<Module> listModules = new ArrayList<>();
        if(TextUtils.isEmpty(jsonArrayStr))
            return listModules;
        try {
            // Text that is not a JSON array ends in the catch with an empty list; otherwise each
            // element becomes one Module, in array order.
            JSONArray array = new JSONArray(jsonArrayStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonModule = array.optJSONObject(i);
                Module m = parse(jsonModule);
                listModules.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("Module.parseList() error!!! " + e.getMessage());
        }

        return listModules;
    }
}
