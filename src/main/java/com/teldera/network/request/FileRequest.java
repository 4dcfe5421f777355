/*
 * Declares only a private octet-stream media type constant, with no other members.
 */
package com.teldera.network.request;

import okhttp3.MediaType;

/**
 * 上传文件请求参数
 */

public class FileRequest {

  private static MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

}
