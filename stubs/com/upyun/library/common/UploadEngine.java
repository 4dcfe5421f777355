// Stand-in for UpYun's UploadEngine: the form upload of a file to the bucket its policy names.
// The upload API's base URL is the system property "upyun.api.url" (loopback by default).
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads run one at a time on a single background thread: the Base64 policy is decoded to find
 * its bucket, the file is posted as a multipart form with the policy and signature, and the
 * listener gets the outcome on the main thread; any exception, including a policy without a
 * bucket, gives success false with the exception text as result.
 */
public class UploadEngine {

    private static UploadEngine sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UploadEngine getInstance() {
        if (sInstance == null) {
            sInstance = new UploadEngine();
        }
        return sInstance;
    }

    /**
     * Uploads in the background and reports on the main thread: success is the HTTP status,
     * result the response body (or the error when no response came). Progress is not reported.
     */
    public void formUpload(final File file, final String policy, final String operator, final String signature,
                           final UpCompleteListener completeListener, UpProgressListener progressListener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                String result;
                try {
                    // 策略是 Base64 编码的 JSON，其中 bucket 即上传空间
                    String policyJson = new String(Base64.decode(policy, Base64.DEFAULT), "UTF-8");
                    String bucket = new JSONObject(policyJson).getString("bucket");

                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("policy", policy)
                            .addFormDataPart("signature", signature)
                            .addFormDataPart("file", file.getName(),
                                    RequestBody.create(MediaType.parse("application/octet-stream"), file))
                            .build();
                    Request request = new Request.Builder()
                            .url(System.getProperty("upyun.api.url", "http://127.0.0.1:8080/upyun") + "/" + bucket)
                            .header("Authorization", "UPYUN " + operator + ":" + signature)
                            .post(body)
                            .build();
                    Response response = mClient.newCall(request).execute();
                    try {
                        success = response.isSuccessful();
                        result = response.body().string();
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    success = false;
                    result = e.toString();
                }

                final boolean isSuccess = success;
                final String text = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completeListener.onComplete(isSuccess, text);
                    }
                });
            }
        });
    }
}
