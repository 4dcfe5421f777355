// Small stand-in for the PersistentCookieJar library: the cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /**
     * Drops every cookie, in memory and in storage.
     */
    void clear();
}
