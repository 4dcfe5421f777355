package com.teldera.salescentre.scan.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera (old Camera API): preview on the SurfaceHolder, torch, and one-shot
 * preview frames handed to the decode thread.
 */
public class CameraManager {

    private final Context mContext;
    private Camera mCamera;
    /**
     * Preview size in sensor pixels (landscape: x is the long side on phones).
     */
    private Point mCameraResolution;
    /**
     * Clockwise degrees that turn a preview frame upright on the screen.
     */
    private int mDisplayOrientation;
    private boolean mPreviewing;

    public CameraManager(Context context) {
        mContext = context;
    }

    /**
     * Opens the back camera (the first one if there is no back camera) and shows its preview on
     * the holder. The preview itself starts with startPreview.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera camera = Camera.open(cameraId);
        try {
            Camera.getCameraInfo(cameraId, info);
            mDisplayOrientation = (info.orientation - getDisplayRotation() + 360) % 360;
            camera.setDisplayOrientation(mDisplayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            // The driver may adjust the size, so the one it really uses is read back.
            Camera.Size used = camera.getParameters().getPreviewSize();
            mCameraResolution = new Point(used.width, used.height);
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            camera.release();
            throw e;
        }
        mCamera = camera;
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * Preview size in sensor pixels; the caller swaps x and y for the portrait screen.
     */
    public synchronized Point getCameraResolution() {
        return mCameraResolution;
    }

    /**
     * Clockwise degrees the decoder turns each frame by, the same as the preview on screen.
     */
    public synchronized int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /**
     * Turns the torch on or off and returns the new state (true = on). Without a camera or a
     * torch it stays off.
     */
    public synchronized boolean switchFlashLight() {
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return false;
            }
            boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            return on;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message what: obj the NV21 bytes, arg1 the
     * width, arg2 the height (sensor orientation).
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Point resolution = getCameraResolution();
                if (resolution != null && data != null) {
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                }
            }
        });
    }

    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The supported size whose shape is closest to the screen's, the largest of those that fit
     * the screen; the preview then fills the screen without being stretched much.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        wm.getDefaultDisplay().getSize(screen);
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        double screenRatio = (double) screenLong / screenShort;
        Camera.Size best = null;
        long bestShape = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            if (sizeLong > screenLong || sizeShort > screenShort) {
                continue;
            }
            // Shapes within 0.02 of each other count as equal; then the larger size wins.
            long shape = Math.round(Math.abs((double) sizeLong / sizeShort - screenRatio) * 50);
            if (best == null || shape < bestShape
                    || (shape == bestShape && size.width * size.height > best.width * best.height)) {
                best = size;
                bestShape = shape;
            }
        }
        // Every size is larger than the screen: the smallest one.
        if (best == null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height < best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }
}
