/*
 * Runs a looper thread that owns the DecodeHandler and builds the decode hints from the chosen
 * mode bits. The caller starts the thread, and getHandler then waits on a latch until run has made
 * the handler.
 */
package com.teldera.salescentre.scan.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.teldera.salescentre.scan.QRScanActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A Looper thread whose DecodeHandler decodes preview frames and photos.
 */
public class DecodeThread extends Thread {

    /**
     * Decode modes, as bit flags: 1D barcodes, QR codes, or both (768).
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    /**
     * Example: ALL_MODE is 0x300, so both tests in the constructor pass and QR_CODE follows the
     * eleven 1D formats.
     */
    public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

    private final QRScanActivity mActivity;
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once the handler exists; this also makes the run thread's write of mHandler
     * visible to getHandler's caller.
     */
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    public DecodeThread(QRScanActivity activity, int decodeMode) {
        mActivity = activity;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.RSS_14);
            formats.add(BarcodeFormat.RSS_EXPANDED);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The app's own QR codes are written in UTF-8 (QRCodeUtil).
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Blocks until the thread has started its Looper.
     */
    public Handler getHandler() {
        try {
            // If the waiting thread is interrupted, the wait ends early and the handler may not
            // exist yet.
            mHandlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return mHandler;
    }

    @Override
    public void run() {
        // The looper must exist before the handler is made, since a Handler binds to the looper of
        // the thread that creates it.
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mHints);
        mHandlerInitLatch.countDown();
        // Blocks, handling messages, until DecodeHandler quits the looper.
        Looper.loop();
    }
}
