/*
 * Stores cookies in a private SharedPreferences file and replaces the parent's save step with one
 * that writes all given cookies in one editor batch, saved asynchronously by apply().
 */
package com.teldera.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * description: 开启持久化 Cookie
 */

public class PermanentCookie extends SharedPrefsCookiePersistor {

  public static final String COOKIE_PERSISTENCE = "CookiePersistence";
  private SharedPreferences mSharedPreferences;

  public PermanentCookie(Context context) {
    this(context.getSharedPreferences(COOKIE_PERSISTENCE, Context.MODE_PRIVATE));
  }

  public PermanentCookie(SharedPreferences sharedPreferences) {
    super(sharedPreferences);
    mSharedPreferences = sharedPreferences;
  }

  @Override
  public void saveAll(Collection<Cookie> cookies) {
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    for (Cookie cookie : cookies) {
      // Every cookie given is written, and one with the same key replaces the stored entry.
      editor.putString(createCookieKey(cookie), new SerializableCookie().encode(cookie));
    }
    editor.apply();
  }

  private static String createCookieKey(Cookie cookie) {
    return ((cookie.secure()) ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
  }
}
