/*
 * Adds the app's error handling on top of JsonCallback: failed requests are logged and, when the
 * showError flag is on, turned into a toast chosen by the failure code. Subclasses call isSuccess
 * on a parsed body; it accepts only code 200 and sends two special codes to SalesApplication
 * before returning false. The one flag set at construction governs every toast these methods show,
 * but not the two special-code handlers.
 */
package com.teldera.salescentre.http;

import android.text.TextUtils;

import com.teldera.network.callback.JsonCallback;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseJsonCallback extends JsonCallback {
    private boolean mShowError;

    /**
     * Pass false for quiet requests whose failures should only be logged.
     */
    public BaseJsonCallback(boolean showError) {
        this.mShowError = showError;
    }

    public BaseJsonCallback() {
        this(true);
    }

    @Override
    public void onFail(NetResponse netResponse, Exception ex) {
        // Logging comes before the flag check, so even quiet callbacks record the code, URL and
        // exception.
        LogUtil.e("--BaseJsonCallback.onFail() code=" + netResponse.getCode()
                + ", url=" + netResponse.getUrl() + ", exception=\n" + (ex == null ? null : ex.toString()));
        if (!showError()) {
            return;
        }
        int errorCode = netResponse.getCode();
        // A non-negative code gets one fixed busy-server toast with the code appended, so 503 ends
        // in "(503)".
        if (errorCode >= 0) {
            SalesApplication.getInstance().showToast("服务器繁忙,请稍后重试(" + errorCode + ")");
            return;
        }
        int stringResId = -1;
        // Negative codes map to the app's connection strings, and any unmatched one falls back to
        // connect_local_error_others.
        switch (errorCode) {
            case NetResponse.CODE_NO_NETWORK:
                stringResId = R.string.connect_unavailable;
                break;
            case NetResponse.CODE_TIMEOUT:
                stringResId = R.string.connect_timeout;
                break;
            case NetResponse.CODE_IO_ERROR:
                stringResId = R.string.connect_local_error;
                break;
            default:
                stringResId = R.string.connect_local_error_others;
                break;
        }
        if (stringResId > 0) {
            SalesApplication.getInstance().showToast(stringResId);
        }
    }

    private boolean showError() {
        return mShowError;
    }

    protected boolean isSuccess(JSONObject response) {
        if (response == null) {
            return false;
        }
        // optInt returns 0 for a missing or non-numeric code, so such bodies fail.
        int code = response.optInt("code");
        if (code != 200) {
            String message = response.optString("message");
            // Codes 501000 and 501001 pass the message to the token-invalid and backend-upgrading
            // handlers whatever the flag is; other failures show the server message only when it
            // is non-empty and the flag is on.
            if (code == 501000) {
                SalesApplication.getInstance().onTokenInvalid(message);
            } else if (code == 501001) {
                SalesApplication.getInstance().onBackendUpgrading(message);
            } else if (!TextUtils.isEmpty(message) && showError()) {
                SalesApplication.getInstance().showToast(message);
            }
            return false;
        }
        return true;
    }

    /**
     * Shows a notice alert's string message as a toast when the flag allows, and in every case
     * reports success as the absence of an error key.
     */
    private boolean processAlert(JSONObject response) {
        JSONObject alert = response.optJSONObject("alert");
        if (alert == null || !alert.has("type"))
            return !response.has("error");
        String type = alert.optString("type");
        Object obj = alert.opt("message");
        if ("notice".equals(type)) {
            if (obj instanceof String && showError()) {
                SalesApplication.getInstance().showToast((String)obj);
            }
        }
        return !response.has("error");
    }

    /**
     * Copies each entry through optString; a null array gives null rather than an empty array.
     */
    private String[] parseContents(JSONArray contentslist) {
        String[] items = null;
        if (contentslist != null) {
            items = new String[contentslist.length()];
            for (int i = 0; i < contentslist.length(); i++) {
                items[i] = contentslist.optString(i);
            }
        }
        return items;
    }
}
