/*
 * Converts JSON text to objects and lists with Gson, building a new Gson instance on each call.
 * The string overloads return null for null or blank input and for any parse error, printing the
 * stack trace. The key overloads first pull one member out of a top-level object and pass its JSON
 * text on to them.
 */
package com.teldera.network.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class BeanUtils {

  private BeanUtils(){}

  /**
   * 获取对象
   * @param str json 数据
   * @param type 要创建的实体Class
   * @param <T> 实体返回类型
   * @return 实体 对象
   */
  public static  <T> T getObject(String str, Class<T> type) {
    try {
      if (null == str || "".equals(str.trim())) return null;
      return new Gson().fromJson(str, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Maps snake_case JSON names to Java fields through LOWER_CASE_WITH_UNDERSCORES, so user_name
   * fills userName, and registers value as the adapter for valueType.
   */
  public static <T> T getObject(String str, Class<T> type, Type valueType, Object value) {
    try {
      if (null == str || "".equals(str.trim())) return null;
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
      gsonBuilder.registerTypeAdapter(valueType, value);
      Gson gson = gsonBuilder.create();
      return gson.fromJson(str, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 将 json 转化成对象
   * 用于当 json 的回掉下面上了一层 key的。
   * @param jsonStr json 数据
   * @param key 需要转换的 key json
   * @param type 要创建的实体Class
   * @param <T> 实体返回类型
   * @return 实体 对象
   */
  public static <T> T getObject(String jsonStr, String key, Class<T> type) {
    // This parse is outside any try, so malformed JSON or a non-object root throws to the caller;
    // only the inner conversion returns null on error.
    JsonParser jsonParser = new JsonParser();
    JsonObject jsonObject = jsonParser.parse(jsonStr).getAsJsonObject();
    String json = jsonObject.get(key).toString();
    return getObject(json, type);
  }

  public static <T> List<T> getList(String str, Class<T[]> type) {
    try {
      if (null == str || "".equals(str.trim())) return null;
      T[] items = new Gson().fromJson(str, type);
      // Arrays.asList wraps the parsed array, so the list has a fixed size and add or remove
      // throws.
      return Arrays.asList(items);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static <T> List<T> getList(String jsonStr, String key, Class<T[]> type) {
    JsonParser jsonParser = new JsonParser();
    JsonObject jsonObject = jsonParser.parse(jsonStr).getAsJsonObject();
    String json = jsonObject.get(key).toString();
    return getList(json, type);
  }

}
