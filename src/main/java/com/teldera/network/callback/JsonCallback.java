package com.teldera.network.callback;

import android.util.Log;

import com.teldera.network.response.NetResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCallback extends Callback<JSONObject> {

    @Override
    public JSONObject parseContent(NetResponse response) {
        JSONObject jo = null;
        try {
            // Returns null when the body is not a JSON object. The error is only logged, and
            // onResponse still gets null.
            jo = new JSONObject(response.getResult());
        } catch (JSONException e) {
            Log.e("JsonCallback", "--parseContent() e:" + e.toString());
        }
        return jo;
    }
}
