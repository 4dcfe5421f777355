package com.teldera.network.callback;

import android.util.Log;

import com.teldera.network.response.NetResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCallback extends Callback<JSONObject> {

    @Override
    public JSONObject parseContent(NetResponse response) throws IOException {
        JSONObject jo = null;
        try {
            // A body that is not a JSON object fails the request, as onFail.
            jo = new JSONObject(response.getResult());
        } catch (JSONException e) {
            Log.e("JsonCallback", "--parseContent() e:" + e.toString());
            throw new IOException(e);
        }
        return jo;
    }
}
