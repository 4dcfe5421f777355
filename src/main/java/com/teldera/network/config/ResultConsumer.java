/*
 * One-method hook that takes a NetResponse; NetPreference stores one through its builder.
 */
package com.teldera.network.config;

import com.teldera.network.response.NetResponse;

public interface ResultConsumer {

    void consume(NetResponse response);
}
