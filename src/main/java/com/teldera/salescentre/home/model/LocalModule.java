/*
 * Holds a local module's message type, unique id, data and payload, and serialises them into JSON
 * object text with the keys message_type, unique_id, data and payload.
 */
package com.teldera.salescentre.home.model;

import com.teldera.salescentre.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地模块，与messageType相对应
 */
public class LocalModule {
    public int messageType;
    public String uniqueId;
    public String data;
    public String payload;

    public LocalModule(){}
    public LocalModule(int messType){
        messageType = messType;
    }
    public LocalModule(String uniqueId, String data){
        this.uniqueId = uniqueId;
        this.data = data;
    }

    /**
     * Returns null if any put throws. With org.json, putting a null value removes the key, so null
     * uniqueId, data or payload fields are simply absent from the output, while message_type is
     * always written.
     */
    public String getJsonStr(){
        JSONObject json = new JSONObject();
        try {
            json.put("message_type", messageType);
            json.put("unique_id", uniqueId);
            json.put("data", data);
            json.put("payload", payload);
        }catch(JSONException e){
            LogUtil.e(e.toString());
            return null;
        }
        return json.toString();
    }
}
