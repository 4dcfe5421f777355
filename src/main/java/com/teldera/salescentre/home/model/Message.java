/*
 * Turns JSON text into flat lists of display rows: category rows (viewType 1), message rows
 * (viewType 2) and a single notice row (viewType 4). parseList walks an array of categories and
 * emits each category followed by its nested messages, so a message's position in the list is what
 * ties it to its category. parseNotice builds one notice row from a JSON object.
 */
package com.teldera.salescentre.home.model;

import android.text.TextUtils;

import com.teldera.salescentre.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public int viewType; // view type: 1 - category, 2 - message, 4 - notice
    public String id; // category id
    public String text; // message text or category name
    public String icon; // category icon
    public int type; // 消息类型
    public String info;
    public String msgStr; // message在messages里的原始json string

    /**
     * Returns null only when json is null; missing keys become "" or 0 through optString and
     * optInt. isCategory decides which keys are read and which viewType is set.
     */
    public static Message parse(JSONObject json, boolean isCategory){
        Message mess = null;
        if(json != null){
            mess = new Message();
            if(isCategory){
                //category
                mess.viewType = 1;
                mess.text = json.optString("category_name");
                mess.id = json.optString("category_id");
                mess.icon = json.optString("icon");
            }
            else{
                //message
                mess.viewType = 2;
                mess.text = json.optString("message");
                mess.type = json.optInt("type");
            }
        }
        return mess;
    }

    public static List<Message> parseList(String content){
        List<Message> listMess = new ArrayList<>();
        // Null or empty content gives an empty list rather than null.
        if( TextUtils.isEmpty(content) ) return listMess; //empty
        try{
            // Only this parse can throw; the opt calls below do not, so malformed text ends in the
            // catch with an empty list.
            JSONArray array = new JSONArray(content);
            int size = array.length();
            for(int i=0; i<size; i++){
                JSONObject cate = array.optJSONObject(i);
                listMess.add( parse(cate, true) );
                // Example: [{"category_id":"7","messages":[{"message":"a"},{"message":"b"}]}]
                // yields three rows in order: category 7, then messages a and b.
                if( cate.has("messages")) {
                    JSONArray messages = cate.optJSONArray("messages");
                    for(int j=0; j<messages.length(); j++){
                        JSONObject mess = messages.optJSONObject(j);
                        Message m = parse(mess, false);
                        // msgStr keeps the element's raw JSON text alongside the parsed fields.
                        m.msgStr = messages.optString(j);
                        listMess.add( m );
                    }
                }
            }
        }catch (JSONException e){
            LogUtil.e("Message.parseList() error!!! " + e.getMessage());
        }
        return listMess;
    }

    /**
     * Returns null for empty content or for text that is not a JSON object, because the exception
     * is thrown before mess is created; otherwise text comes from the content key, "" if it is
     * absent.
     */
    public static Message parseNotice(String content){
        if( TextUtils.isEmpty(content)) return null;
        Message mess = null;
        try{
            JSONObject json = new JSONObject(content);
            mess = new Message();
            mess.viewType = 4;
            mess.text = json.optString("content");
        }catch (JSONException e){
            LogUtil.e("Message.parseNotice() error!!! " + e.getMessage());
        }

        return mess;
    }
}
