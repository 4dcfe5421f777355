/*
 * Hands the response result back unchanged as the parsed String.
 */
package com.teldera.network.callback;

import com.teldera.network.response.NetResponse;

public class StringCallback extends Callback<String> {

    @Override
    public String parseContent(NetResponse response) {
        return response.getResult();
    }
}
