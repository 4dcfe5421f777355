// Stand-in for UpYun's UpCompleteListener: the end of an upload, on the main thread.
package com.upyun.library.listener;

public interface UpCompleteListener {

    void onComplete(boolean isSuccess, String result);
}
