package com.teldera.network.request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

/**
 * description:
 * 用于在原始 Post 请求后添加额外的参数
 */
public class AddPostParamRequestBody extends RequestBody {

  /**
   * Holds the form body that the extra parameters are appended after, or null when the pairs are
   * the whole form.
   */
  private RequestBody mBody;
  private List<String> names;
  private List<String> values;

  private AddPostParamRequestBody(Builder builder) {
    mBody = builder.mBody;
    // The lists are shared with the Builder, not copied, so add() calls after build() also change
    // this body.
    names = builder.names;
    values = builder.values;
  }

  @Override
  public MediaType contentType() {
    // The media type comes from the original body, because the appended pairs follow its encoding;
    // alone they are a form.
    return mBody == null ? MediaType.parse("application/x-www-form-urlencoded") : mBody.contentType();
  }

  // 内容的长度
  @Override
  public long contentLength() throws IOException {
    // 获取Post请求所有参数长度和 + 原始请求的参数长度

    // 获取原始的Post请求参数长度
    long originalLen = mBody == null ? 0 : mBody.contentLength();
    // 得到拼接后参数长度
    long additionalLen = writeOrCountBytes(null, true);
    // This must match the bytes writeTo produces, because both use the same writeOrCountBytes
    // path.
    return originalLen + additionalLen;
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    // 写入原始的参数
    if (mBody != null) mBody.writeTo(sink);
    // 写入拼接的参数
    writeOrCountBytes(sink, false);
  }

  // 返回的Post请求的长度
  private long writeOrCountBytes(BufferedSink sink, boolean countBytes) {
    Buffer buffer; // 写缓存
    // 是否为测量 Post请求的长度
    if (countBytes) {
      buffer = new Buffer();
    } else {
      buffer = sink.buffer();
    }
    // 获取集合的长度
    int size = names.size();
    // Each pair gets a leading '&' so it joins onto the original form. For example, original "a=1"
    // plus b=2 gives "a=1&b=2".
    for (int index = 0; index < size; index++) {
      // 没有原始的请求，直接添加参数
      if (null == mBody) {
        if (index > 0) buffer.writeByte('&');
      } else { // 有原始的请求，第一个参数之前也需要加上 &
        buffer.writeByte('&');
      }
      // 写入名字
      buffer.writeUtf8(names.get(index));
      // 写入分割的 =
      buffer.writeByte('=');
      // 写入内容
      buffer.writeUtf8(values.get(index));
    }
    //读取完毕，清空数据
    long byteCount = 0L;
    if (countBytes) {
      byteCount = buffer.size();
      // This releases the scratch buffer's segments once only its size is needed.
      buffer.clear();
    }
    return byteCount;
  }

  public static final class Builder {
    // 原始的Post的请求
    private RequestBody mBody;

    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public Builder setRequestBody(RequestBody body) {
      mBody = body;
      return this;
    }

    public Builder add(String name, String value) {
      try {
        // Names and values are URL-encoded here once, and writeOrCountBytes writes them verbatim.
        names.add(URLEncoder.encode(name, "UTF-8"));
        values.add(URLEncoder.encode(value, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return this;
    }

    public Builder params(Map<String, String> params) {
      try {
        if (null == params) return this;
        for (String name : params.keySet()) {
          names.add(URLEncoder.encode(name, "UTF-8"));
          values.add(URLEncoder.encode(params.get(name), "UTF-8"));
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return this;
    }

    public AddPostParamRequestBody build() {
      return new AddPostParamRequestBody(this);
    }
  }

}
