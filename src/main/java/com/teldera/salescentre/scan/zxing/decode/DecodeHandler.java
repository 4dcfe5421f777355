/*
 * Decodes barcodes on the decode thread, from camera preview frames or from a single picked photo.
 * A preview frame is turned upright, cropped to the activity's scan area and read by one
 * long-lived reader. A photo gets a fresh reader with TRY_HARDER added. Each request ends with
 * decode_succeeded or decode_failed posted to the activity's handler for its type, and that reply
 * lets the capture loop ask for the next frame.
 */
package com.teldera.salescentre.scan.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.teldera.salescentre.R;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.scan.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs on the DecodeThread: R.id.decode (a preview frame), R.id.photo_decode (a picked photo)
 * and R.id.quit. Results go to activity.getHandler(type) as decode_succeeded (obj the Result)
 * or decode_failed.
 */
public class DecodeHandler extends Handler {

    private final QRScanActivity mActivity;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> mPhotoHints;
    /**
     * Cleared on quit or after a photo, so messages still queued behind it are ignored.
     */
    private boolean mRunning = true;

    DecodeHandler(QRScanActivity activity, Map<DecodeHintType, Object> hints) {
        mActivity = activity;
        mReader.setHints(hints);
        // A photo is decoded once, so the slower, more thorough search is worth it.
        mPhotoHints = new EnumMap<>(hints);
        mPhotoHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!mRunning) {
            return;
        }
        switch (message.what) {
            case R.id.decode:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.photo_decode:
                decodePhoto((Bitmap) message.obj, message.arg1);
                // The photo thread serves this one message only.
                mRunning = false;
                // Quitting the looper ends the loop and with it the thread's run method.
                Looper.myLooper().quit();
                break;
            case R.id.quit:
                mRunning = false;
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * Turns the frame as the preview is turned on screen, so that the activity's crop rect
     * (screen-shaped camera pixels) applies, and decodes the cropped luminance.
     */
    private void decode(byte[] data, int width, int height) {
        CameraManager cameraManager = mActivity.getCameraManager();
        int rotation = cameraManager == null ? 0 : cameraManager.getDisplayOrientation();
        byte[] luminance = rotate(data, width, height, rotation);
        // The rotated buffer has its sides swapped: a 1280x720 frame turned 90 degrees is read as
        // 720 wide and 1280 high.
        if (rotation == 90 || rotation == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        Rect rect = new Rect(0, 0, width, height);
        Rect cropRect = mActivity.getCropRect();
        // intersect clips rect to the crop rect in place; when the two do not overlap it returns
        // false, and the whole frame is used instead.
        if (cropRect != null && !rect.intersect(cropRect)) {
            rect.set(0, 0, width, height);
        }
        Result rawResult = null;
        // Only the first width*height bytes, the Y plane, are read; the colour bytes that follow
        // in an unrotated NV21 buffer are not read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // not found in this frame
        } finally {
            // decodeWithState keeps state between calls, so the reader is reset after every frame,
            // found or not.
            mReader.reset();
        }
        // Sent on a miss too, so the capture loop knows to request the next frame.
        sendResult(QRScanActivity.SCAN_NORMAL, rawResult);
    }

    /**
     * Tries the hybrid binarizer first, then the global histogram one, which copes better with
     * some low-contrast pictures.
     */
    private void decodePhoto(Bitmap bitmap, int type) {
        Result rawResult = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // A separate reader, so the photo hints never replace the live reader's hints.
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(mPhotoHints);
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                try {
                    rawResult = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                } catch (ReaderException re2) {
                    // not found
                }
            }
        }
        sendResult(type, rawResult);
    }

    private void sendResult(int type, Result rawResult) {
        Handler handler = mActivity.getHandler(type);
        // With no handler for this type, the result is dropped.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * The Y plane of an NV21 frame turned clockwise by degrees (0, 90, 180 or 270).
     */
    private static byte[] rotate(byte[] data, int width, int height, int degrees) {
        if (degrees == 0) {
            return data;
        }
        // Only the Y plane is copied, and the colour bytes are dropped; the decoder reads
        // luminance only.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index;
                if (degrees == 90) {
                    // For 90 degrees, pixel (x, y) lands in row x, column height-1-y of an image
                    // height wide: with width 4 and height 2, (0,0) goes to index 1, the top-right
                    // corner.
                    index = x * height + (height - 1 - y);
                } else if (degrees == 180) {
                    index = (height - 1 - y) * width + (width - 1 - x);
                } else {
                    // Any other value is treated as 270: (x, y) lands in row width-1-x, column y,
                    // so (0,0) becomes the bottom-left corner.
                    index = (width - 1 - x) * height + y;
                }
                rotated[index] = data[y * width + x];
            }
        }
        return rotated;
    }
}
