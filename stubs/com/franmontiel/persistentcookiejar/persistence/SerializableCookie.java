// Small stand-in for the PersistentCookieJar library: turns a cookie into text and back, as a
// JSON object of its fields.
package com.franmontiel.persistentcookiejar.persistence;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Cookie;

public class SerializableCookie {

    /**
     * Writes the cookie as JSON text, while the library's SerializableCookie writes a hex string
     * of the Java-serialized cookie, so values the library stored do not decode here and decode
     * gives null for them.
     */
    public String encode(Cookie cookie) {
        try {
            return new JSONObject()
                    .put("name", cookie.name())
                    .put("value", cookie.value())
                    .put("persistent", cookie.persistent())
                    .put("expiresAt", cookie.expiresAt())
                    .put("domain", cookie.domain())
                    .put("hostOnly", cookie.hostOnly())
                    .put("path", cookie.path())
                    .put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly())
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null for text that is not an encoded cookie.
     */
    public Cookie decode(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .path(json.getString("path"));
            String domain = json.getString("domain");
            if (json.getBoolean("hostOnly"))
                builder.hostOnlyDomain(domain);
            else
                builder.domain(domain);
            if (json.getBoolean("persistent"))
                builder.expiresAt(json.getLong("expiresAt"));
            if (json.getBoolean("secure"))
                builder.secure();
            if (json.getBoolean("httpOnly"))
                builder.httpOnly();
            return builder.build();
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
