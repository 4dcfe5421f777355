/*
 * Parses an update notice from JSON: parse(String) returns null for empty or malformed text and
 * otherwise delegates to parse(JSONObject), which copies four keys and keeps the source text.
 */
package com.teldera.salescentre.common.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionInfo {

    public int forceUpdate; //1: 是，0：否
    public String title;
    public String releaseInfo;
    public String url;
    public String jsonStr;

    public boolean isForceUpdate(){
        // A missing "force_update" key reads as 0, so the update is optional unless the payload
        // sends 1.
        return forceUpdate == 1;
    }

    public static NewVersionInfo parse(JSONObject json){

        NewVersionInfo result = new NewVersionInfo();
        result.forceUpdate = json.optInt("force_update");
        result.title = json.optString("title");
        result.releaseInfo = json.optString("release_info");
        result.url = json.optString("url");
        result.jsonStr = json.toString();
        return result;
    }

    public static NewVersionInfo parse(String jsonStr){
        if (TextUtils.isEmpty(jsonStr)){
            return null;
        }

        // Stays null when the text is not a JSON object, giving callers the same result as for
        // empty input.
        NewVersionInfo result = null;
        try{
            JSONObject json = new JSONObject(jsonStr);
            result = parse(json);
        }catch (JSONException e){
            e.printStackTrace();
            LogUtil.e("NewVersionInfo.parse() error!!! " + e.getMessage());
        }

        return result;
    }
}
