/*
 * Holds the outcome of one request: a status code, the body as text, response headers keyed by
 * name, the underlying response object, any exception, the URL and an extra object. Three negative
 * code constants sit below any HTTP status code. Besides the plain accessors, it reads single
 * header values and pulls a session value out of set-cookie headers, and both of these need the
 * header map to be set first.
 */
package com.teldera.network.response;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description: 请求的响应
 */

public class NetResponse {

  public static final int CODE_NO_NETWORK = -1;
  public static final int CODE_TIMEOUT = -2;
  public static final int CODE_IO_ERROR = -3;

  /*
  * 响应码
  * */
  private int code;

  /*
  * 响应内容
  * */
  private String result;

  // 回调的时候Object不是String的时候才会有值
  private Object mObject;

  private Map<String, List<String>> headers;

  private Object originalResp;

  private Exception mException;

  private String url;

  public NetResponse(){}

  public NetResponse(int resultCode){
    this.code = resultCode;
  }

  public NetResponse(int resultCode, String result){
    this.code = resultCode;
    this.result = result;
  }

  public NetResponse(int resultCode, String result, Map<String, List<String>> headers){
    this.code = resultCode;
    this.result = result;
    this.headers = headers;
  }

  public NetResponse(int resultCode, String result, Map<String, List<String>> headers, Object originalResp){
    this.code = resultCode;
    this.result = result;
    this.headers = headers;
    this.originalResp = originalResp;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code){
    this.code = code;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result){
    this.result = result;
  }

  /**
   * Looks the key up exactly as given, case included, and returns the last value in that header's
   * list, so a header sent twice gives its later value; an absent key gives null.
   */
  public String getHeader(String key){
    if(headers.containsKey(key)){
      int size = headers.get(key).size();
      return headers.get(key).get(size > 0 ? size -1 : 0);
    }else{
      return null;
    }
  }

  /**
   * 从 set-cookie 响应头中获取 session
   */
  public String getSession() {
    // Scans every header name because the map may use any case; null or empty names are skipped
    // before the case-insensitive compare with set-cookie.
    Set<String> keys = headers.keySet();
    for(String key : keys){
      if(!TextUtils.isEmpty(key) && key.equalsIgnoreCase("set-cookie")){
        for(String val : headers.get(key)){
          // Only cookie lines containing the marker text are split into their ';'-separated parts,
          // and the first part holding the marker, '=' and a non-empty value decides the result.
          if(val.contains("TELDERA")){
            String[] cookieContents = val.split(";");
            for(String cookieContent : cookieContents){
              if(cookieContent.contains("TELDERA") && cookieContent.contains("=")){
                // Takes the text after the first '='. For example, "X_TELDERA=abc123; Path=/"
                // gives "abc123", and a value that itself contains '=' is cut at it.
                String[] sessionParams = cookieContent.split("=");
                if(sessionParams.length >= 2 && !TextUtils.isEmpty(sessionParams[1])){
                  return sessionParams[1].trim();
                }
              }
            }
          }
        }
      }
    }
    // An empty string, not null, means no matching cookie was found.
    return "";
  }

  public List<String> headers(String key){
    return headers.get(key);
  }

  public Map<String, List<String>> getHeaders() {
    return headers;
  }

  public void setHeaders(Map<String, List<String>> headers) {
    this.headers = headers;
  }

  public Object getOriginalResp() {
    return originalResp;
  }

  public void setOriginalResp(Object originalResp) {
    this.originalResp = originalResp;
  }

  public Exception getException() {
    return mException;
  }

  public void setException(Exception exception){
    this.mException = exception;
  }

  public Object getObject() {
    return mObject;
  }

  public void setObject(Object object) {
    this.mObject = object;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
