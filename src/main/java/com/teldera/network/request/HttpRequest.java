/*
 * Carries the settings for one HTTP call: URL, form parameters, headers, three timeouts each
 * paired with its own TimeUnit, a tag, an extra object and a list of file inputs. Instances come
 * only from the nested Builder and are read through getters with no setters. Anything never set
 * stays at its default, so the maps and file list are null rather than empty, and a timeout is 0
 * with a null unit.
 */
package com.teldera.network.request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

/**
* Http请求参数
*/
public class HttpRequest {

  private static MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

  private String url;
  private Map<String, String> params;
  private Map<String, String> headers;

  private long connectTimeout;
  private long readTimeout;
  private long writeTimeout;

  private TimeUnit connectUnit;
  private TimeUnit readUnit;
  private TimeUnit writeUnit;

  /**
   * Defaults to the URL when url() is called before any tag is set.
   */
  private Object tag;

  // 一个除了String以上的参数
  private Object mObject;

  private List<FileInput> mFiles;

  /**
   * Copies references, not contents, so a builder reused after build() can change the maps and
   * file list of a request already built.
   */
  private HttpRequest(Builder builder) {
    this.url = builder.url;
    this.params = builder.params;
    this.headers = builder.headers;
    this.connectTimeout = builder.connectTimeout;
    this.connectUnit = builder.connectUnit;
    this.readTimeout = builder.readTimeout;
    this.readUnit = builder.readUnit;
    this.writeTimeout = builder.writeTimeout;
    this.writeUnit = builder.writeUnit;
    this.tag = builder.tag;
    this.mObject = builder.mObject;
    this.mFiles = builder.mFiles;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getUrl() {
    return url;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public long getConnectTimeout() {
    return connectTimeout;
  }

  public long getReadTimeout() {
    return readTimeout;
  }

  public long getWriteTimeout() {
    return writeTimeout;
  }

  public TimeUnit getConnectUnit() {
    return connectUnit;
  }

  public TimeUnit getReadUnit() {
    return readUnit;
  }

  public TimeUnit getWriteUnit() {
    return writeUnit;
  }

  public Object getTag() {
    return tag;
  }

  public Object getObject() {
    return mObject;
  }

  public List<FileInput> getFiles() {
    return mFiles;
  }

  public static class Builder {
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;

    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    private TimeUnit connectUnit;
    private TimeUnit readUnit;
    private TimeUnit writeUnit;

    private Object tag;
    private Object mObject;
    private List<FileInput> mFiles;

    public Builder url(String url) {
      this.url = url;
      // Fills the tag only when none is set, so setTag before url wins, while setTag after url
      // replaces the URL default.
      if (null == tag) tag = url;
      return this;
    }

    /**
     * The first map passed is kept as is, not copied, so later addParam or params calls write into
     * the caller's map; later maps are merged with putAll, where a repeated key takes the new
     * value.
     */
    public Builder params(Map<String, String> params) {
      if (null != this.params) {
        this.params.putAll(params);
      } else {
        this.params = params;
      }
      return this;
    }

    /**
     * The LinkedHashMap keeps parameters in the order they were added, and a repeated key replaces
     * its value without moving it.
     */
    public Builder addParam(String key, String value) {
      if (null == this.params) this.params = new LinkedHashMap<>();
      this.params.put(key, value);
      return this;
    }

    public Builder addHeader(String key, String value) {
      if (null == this.headers) this.headers = new LinkedHashMap<>();
      this.headers.put(key, value);
      return this;
    }

    /**
     * Follows the same rule as params: the first map is kept by reference, and later ones are
     * merged into it.
     */
    public Builder setHeaders(Map<String, String> headers) {
      if (null != this.headers) {
        this.headers.putAll(headers);
      } else {
        this.headers = headers;
      }
      return this;
    }

    public Builder setConnectTimeout(long timeout, TimeUnit unit) {
      this.connectTimeout = timeout;
      this.connectUnit = unit;
      return this;
    }

    public Builder setReadTimeout(long timeout, TimeUnit unit) {
      this.readTimeout = timeout;
      this.readUnit = unit;
      return this;
    }

    public Builder setWriteTimeout(long timeout, TimeUnit unit) {
      this.writeTimeout = timeout;
      this.writeUnit = unit;
      return this;
    }

    public Builder setTag(Object tag) {
      this.tag = tag;
      return this;
    }

    public Builder setObject(Object obj) {
      mObject = obj;
      return this;
    }

    public Builder addFile(String key, File file) {
      if (null == this.mFiles) this.mFiles = new ArrayList<>();
      this.mFiles.add(new FileInput(key, file));
      return this;
    }

    public HttpRequest build() {
      return new HttpRequest(this);
    }
  }
}
