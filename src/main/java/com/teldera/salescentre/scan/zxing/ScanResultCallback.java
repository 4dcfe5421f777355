/*
 * Callback for a photo decode outcome: failure, or a Result with its Bundle.
 */
package com.teldera.salescentre.scan.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanResultCallback {

	void handlePhotoDecodeFailed();

	void handlePhotoDecodeSuccess(Result rawResult, Bundle bundle);
}
