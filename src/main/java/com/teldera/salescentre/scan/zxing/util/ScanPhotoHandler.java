/*
 * Routes decode messages to a ScanResultCallback on the thread of the Looper this Handler was
 * created on. A decode_succeeded message passes the Result from message.obj and the message's data
 * Bundle to the callback. A decode_failed message triggers the failure callback.
 */
package com.teldera.salescentre.scan.zxing.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.teldera.salescentre.R;
import com.teldera.salescentre.scan.zxing.ScanResultCallback;

/**
 * Forwards the results of decoding a photo to the callback.
 */
public class ScanPhotoHandler extends Handler {

	private final ScanResultCallback callback;
	private State state;

	private enum State {
		PREVIEW,
		SUCCESS,
		DONE,
	}

	public ScanPhotoHandler(ScanResultCallback callback) {
		this.callback = callback;
		state = State.SUCCESS;
	}

	@Override
	public void handleMessage(Message message) {
		// Any other message id is ignored and leaves state unchanged.
		switch (message.what) {
			case R.id.decode_succeeded:
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				// message.obj must hold a Result, or the cast throws ClassCastException before the
				// callback runs.
				callback.handlePhotoDecodeSuccess((Result) message.obj, bundle);
				break;
			case R.id.decode_failed:
				state = State.PREVIEW;
				callback.handlePhotoDecodeFailed();
				break;
		}
	}
}
