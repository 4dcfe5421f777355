package com.teldera.salescentre.scan.zxing.util;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.teldera.salescentre.R;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.scan.zxing.camera.CameraManager;
import com.teldera.salescentre.scan.zxing.decode.DecodeThread;

/**
 * The live-scan loop on the main thread: asks the camera for a frame, lets the decode thread
 * read it, asks for the next frame on a miss, and beeps and hands over the result on a hit.
 */
public class CaptureFragmentHandler extends Handler {

    private final QRScanActivity mActivity;
    private final CameraManager mCameraManager;
    private final DecodeThread mDecodeThread;
    private final BeepManager mBeepManager;
    private State mState;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * Starts the decode thread and the preview, and asks for the first frame.
     */
    public CaptureFragmentHandler(QRScanActivity activity, CameraManager cameraManager, int decodeMode) {
        mActivity = activity;
        mCameraManager = cameraManager;
        mDecodeThread = new DecodeThread(activity, decodeMode);
        mDecodeThread.start();
        // The activity keeps its own BeepManager to itself, so the loop beeps with this one.
        mBeepManager = new BeepManager(activity);
        mBeepManager.prepare();
        mState = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // A result that outlived quitSynchronously's wait is dropped.
        if (mState == State.DONE) {
            return;
        }
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                mState = State.SUCCESS;
                mBeepManager.playBeepSoundAndVibrate();
                mActivity.handleDecode((Result) message.obj, message.getData());
                break;
            case R.id.decode_failed:
                // Nothing found in that frame: try the next one.
                mState = State.PREVIEW;
                mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, waiting up to half a second for it, and drops
     * results still queued.
     */
    public void quitSynchronously() {
        mState = State.DONE;
        mCameraManager.stopPreview();
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        mBeepManager.close();
    }

    private void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
        }
    }
}
