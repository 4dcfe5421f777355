/*
 * Exercises QRScanActivity under Robolectric. The paths covered are live preview frames pushed
 * through the shadow camera, photos picked from a content Uri, manual entry in
 * ManualInputActivity, the torch, the camera permission and DecodeThread's decode modes. setUp
 * fakes one back camera turned 90° and mounted storage. start builds the scanner, idles the main
 * looper and fires the preview surface's callbacks so the camera opens. Controllers are registered
 * through track and destroyed in tearDown, and results are read from the shadow activity's result
 * code and intent, where the code sits under value.
 */
package com.teldera.salescentre.scan;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.teldera.salescentre.R;
import com.teldera.salescentre.scan.zxing.decode.DecodeThread;
import com.teldera.salescentre.utils.QRCodeUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.teldera.salescentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the scanner – live preview, picked photo, manual input, flash, camera permission – and its rules. */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {

    /**
     * Encoded both as a QR code and as EAN-13 bars in decodeModesChooseCodeFormats, and used as a
     * product code elsewhere.
     */
    private static final String EAN = "6901234567892";
    /**
     * Every controller built through track, so tearDown can destroy screens even when a test fails
     * midway.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        // The device: one back camera mounted 90° to the screen, storage mounted.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Orientation 90 is why frame() writes pixels transposed and why the crop maps a 240-wide,
        // 320-tall upright preview.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A tap's debounce may be left pending by an earlier test's discarded looper.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            c.pause().stop().destroy();
        }
        // Removes the fake camera so the next test's setUp starts with none.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void previewFrameWithCodeInScanFrameReturnsProductCode() {
        // source_type 1 comes back unchanged in the result intent.
        QRScanActivity a = start(true, "source_type", 1);
        // The crop rectangle, in upright preview pixels, is the only area the decoder reads.
        Rect crop = a.getCropRect();
        // A code below the scan frame is not read; the loop asks for the next frame.
        shadowOf(camera(a)).invokePreviewCallback(frame("OUTSIDE", 90, 75, crop.bottom + 4));
        // settle lets the decode thread handle the frame and the main looper handle the miss, so
        // isFinishing is checked only after decoding is done.
        settle();
        assertFalse(a.isFinishing());
        // A 150 px code placed 15 px right of the crop's left edge and 6 px below its top fits
        // inside the 180x163 crop, so this frame decodes.
        shadowOf(camera(a)).invokePreviewCallback(frame(EAN, 150, crop.left + 15, crop.top + 6));
        // Decoding runs off the main thread, so the test polls for the finish.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(EAN, shadowOf(a).getResultIntent().getStringExtra("value"));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("source_type", 0));
    }

    @Test
    public void pickedPhotoIsDecodedToPickUpCode() throws Exception {
        // source_type 2 is the pick-up mode; a link's code query value is returned, not the whole
        // text.
        QRScanActivity a = start(true, "source_type", 2);
        // A blank white picture holds no code, so decoding shows the toast and the scanner stays
        // open.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // The fake gallery row for this Uri points its DATA column at the saved file.
        pick(a, Uri.parse("content://com.example.gallery/images/blank.png"), save(a, blank, "blank.png"));
        waitFor(() -> "无法识别".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The system picker answers with a media-documents Uri, whose own row has no file (DATA):
        // the picture is the media store's image 9001.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media._ID, 9001);
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "code.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri stored = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (OutputStream out = a.getContentResolver().openOutputStream(stored)) {
            // The stored picture is a QR code of a pick-up link; the expected result is only the
            // value of its code parameter.
            QRCodeUtil.createQRImage("https://shop.example/order/verify-pick-code?code=8812", 300, 300, null)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a null path the documents row has no DATA, so the scanner must reach the picture
        // through the media store row inserted above.
        pick(a, Uri.parse("content://com.android.providers.media.documents/document/image%3A9001"), null);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("8812", shadowOf(a).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void manualInputReturnsTrimmedMemberCode() {
        // input_title becomes the manual-input screen's title.
        QRScanActivity a = start(true, "source_type", 4, "input_title", "输入会员码");
        // Back from manual input leaves the scanner open.
        ManualInputActivity input = manualInput(a);
        click(input.mBackIcon);
        // returnTo hands the input screen's result back to the scanner, as the system would; back
        // yields no value, so the scanner stays open.
        returnTo(a, input);
        assertFalse(a.isFinishing());

        input = manualInput(a);
        assertEquals("输入会员码", input.mTitle.getText().toString());
        // Blank text keeps submit disabled, and the spaces around the typed code are trimmed from
        // the result.
        input.mInputEditText.setText("   ");
        assertFalse(input.mSubmitTxt.isEnabled());
        input.mInputEditText.setText(" M20240001 ");
        assertTrue(input.mSubmitTxt.isEnabled());
        click(input.mSubmitTxt);
        returnTo(a, input);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("M20240001", shadowOf(a).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void flashTitleAndInputEntryFollowCameraAndIntent() {
        // A camera with a torch.
        Camera.open(0).getParameters().set("flash-mode-values", "off,torch");
        // The torch is listed in the camera parameters before the scanner opens the camera.
        // hide_input 1 hides the manual-input entry in the title bar.
        QRScanActivity a = start(true, "source_type", 1, "title", "扫商品码", "hide_input", 1);
        assertEquals("扫商品码", a.mTitle.getText().toString());
        assertEquals(View.GONE, a.mTitleRightTxt.getVisibility());
        // Each tap switches between torch and off and swaps the icon to match.
        click(a.mFlashLight);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(a).getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash_light_on, shadowOf(a.mFlashLight.getDrawable()).getCreatedFromResId());
        click(a.mFlashLight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(a).getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash_light, shadowOf(a.mFlashLight.getDrawable()).getCreatedFromResId());
        // Five minutes without a result close the scanner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Idling five minutes of main-looper time runs the scanner's timeout.
        assertTrue(a.isFinishing());
    }

    @Test
    public void scannerAsksForCameraAndClosesWhenDenied() {
        // Without camera permission the default title shows, and the privacy description stays
        // visible while the request is open.
        QRScanActivity a = start(false);
        assertEquals("扫一扫", a.mTitle.getText().toString());
        assertEquals(View.VISIBLE, a.mTitleRightTxt.getVisibility());
        assertEquals(View.VISIBLE, a.mPrivacyDescLayout.getVisibility());
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        // Calling the callback with denied ends the scanner with a toast.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("扫码请打开相机权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Granted, the camera opens.
        QRScanActivity b = start(false);
        ask = shadowOf(b).getLastRequestedPermission();
        // The permission is granted in the shadow application too, so a permission check agrees
        // with the granted callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        b.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(b.getCameraManager().isOpen());
        assertEquals(View.GONE, b.mPrivacyDescLayout.getVisibility());
    }

    // Rules

    @Test
    public void cropRectMapsScanFrameToCameraPixels() {
        QRScanActivity a = start(true);
        // Screen 320x470 px; preview 320x240 (the largest size that fits), shown turned: 240 wide, 320
        // tall. The 240 px frame at (40, 115), less the 24 px status bar, maps to x 40*240/320,
        // y 91*320/470, width 240*240/320, height 240*320/470.
        assertEquals(new Point(320, 240), a.getCameraManager().getCameraResolution());
        // 40*240/320 = 30 and 91*320/470 = 61 with integer division. The width 240*240/320 = 180
        // gives right 210, and the height 240*320/470 = 163 gives bottom 224.
        assertEquals(new Rect(30, 61, 210, 224), a.getCropRect());
    }

    @Test
    public void pickUpScanTakesCodeFromPickUpLinksAndDigits() {
        // No camera is needed here: handleDecode is called directly.
        QRScanActivity pickUp = start(false, "source_type", 2);
        click(pickUp.mTitleRightTxt);
        ManualInputActivity input = track(Robolectric.buildActivity(ManualInputActivity.class,
                shadowOf(pickUp).getNextStartedActivity())).setup().get();
        // In pick-up mode manual input accepts digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.mInputEditText.getInputType());
        // A pick-up link without a code parameter yields no value, and a link to another path
        // comes back whole.
        assertNull(decoded(pickUp, "https://shop.example/order/verify-pick-code"));
        assertEquals("https://shop.example/order/detail?code=8812",
                decoded(pickUp, "https://shop.example/order/detail?code=8812"));
        String link = "https://shop.example/order/verify-pick-code?code=8812";
        // In source_type 1 the same pick-up link is returned unchanged.
        assertEquals(link, decoded(start(false, "source_type", 1), link));
    }

    @Test
    public void decodeModesChooseCodeFormats() throws Exception {
        QRScanActivity a = start(false);
        // The same text drawn as a QR code and as EAN-13 bars, the bars copied pixel by pixel from
        // the BitMatrix.
        Bitmap qr = QRCodeUtil.createQRImage(EAN, 300, 300, null);
        BitMatrix bars = new EAN13Writer().encode(EAN, BarcodeFormat.EAN_13, 300, 100);
        Bitmap ean = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                ean.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // QR mode reads only the QR picture and barcode mode only the bars; each miss gives the
        // toast text.
        assertEquals(EAN, decodePhoto(a, DecodeThread.QRCODE_MODE, qr));
        assertEquals("无法识别", decodePhoto(a, DecodeThread.BARCODE_MODE, qr));
        assertEquals(EAN, decodePhoto(a, DecodeThread.BARCODE_MODE, ean));
        assertEquals("无法识别", decodePhoto(a, DecodeThread.QRCODE_MODE, ean));
    }

    /** Starts the scanner with extras (name, value pairs); the display brings its preview surface up. */
    private QRScanActivity start(boolean cameraAllowed, Object... extras) {
        // Granted before creation, so the scanner opens the camera at once instead of asking.
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScanActivity.class);
        // Extras come in name, value pairs: Integer values become int extras, and anything else is
        // cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], ((Integer) extras[i + 1]).intValue());
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        QRScanActivity a = track(Robolectric.buildActivity(QRScanActivity.class, intent)).setup().get();
        // Idling runs posted setup work. Robolectric creates no real preview surface, so its
        // callbacks are fired by hand to start the camera.
        shadowOf(Looper.getMainLooper()).idle();
        for (SurfaceHolder.Callback callback : shadowOf(a.scanPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(a.scanPreview.getHolder());
        }
        return a;
    }

    /** A tap; idling lets ButterKnife's click debouncing (shared by all views) take the next tap. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        // Registers the controller for tearDown and returns it, so calls can be chained.
        mControllers.add(controller);
        return controller;
    }

    private static Camera camera(QRScanActivity a) {
        // Reads CameraManager's private mCamera field to reach the shadowed Camera.
        return ReflectionHelpers.getField(a.getCameraManager(), "mCamera");
    }

    /**
     * An NV21 preview frame as the sensor gives it (320x240, turned 90° from the screen) that shows
     * text's QR code, size px wide, at (left, top) of the upright 240x320 picture.
     */
    private static byte[] frame(String text, int size, int left, int top) {
        // NV21 holds a full luminance plane followed by a half-size chroma plane, hence
        // 320*240*3/2 bytes; filling with 0xff makes the luminance white.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        Bitmap qr = QRCodeUtil.createQRImage(text, size, size, null);
        for (int y = 0; y < size; y++) {
            // Only luminance is written, one byte per pixel taken from the bitmap's lowest colour
            // byte. For example upright (0, 0) with left and top 0 lands at index 239*320 = 76480.
            for (int x = 0; x < size; x++) {
                // Upright (sx, sy) is sensor (sy, 239 - sx).
                nv21[(239 - (left + x)) * 320 + top + y] = (byte) (qr.getPixel(x, y) & 0xff);
            }
        }
        return nv21;
    }

    /** Lets the decode thread, then the main looper, finish what they were given. */
    private static void settle() {
        // Idles every live looper other than the main one, the decode thread's among them, and
        // then the main looper, so a result posted back is handled in the same call.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture saved as a file; gives its path. */
    private static String save(QRScanActivity a, Bitmap picture, String name) throws Exception {
        // Saved in the activity's cache directory; the path is what the fake gallery row reports
        // as DATA.
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the album button and picks the Uri from a gallery that lists its file (DATA) as the path. */
    private static void pick(QRScanActivity a, Uri uri, String path) {
        // Registers a one-row cursor with a DATA column for this Uri, so querying it returns the
        // given path, which may be null.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{path}});
        shadowOf(a.getContentResolver()).setCursor(uri, row);
        click(a.mSelectImage);
        Intent request = shadowOf(a).getNextStartedActivity();
        // The album button opens the system document picker, whose answer comes back as RESULT_OK
        // with the Uri as data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private ManualInputActivity manualInput(QRScanActivity a) {
        // The title's right text opens manual input; the input screen is built from the intent the
        // scanner started.
        click(a.mTitleRightTxt);
        return track(Robolectric.buildActivity(ManualInputActivity.class, shadowOf(a).getNextStartedActivity()))
                .setup().get();
    }

    private static void returnTo(QRScanActivity a, ManualInputActivity input) {
        // The input screen's own intent names the request this result answers.
        shadowOf(a).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static String decoded(QRScanActivity a, String text) {
        // Hands the text to handleDecode as a QR result, skipping camera and decoder, and reads
        // back the value extra of the scanner's result.
        a.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return shadowOf(a).getResultIntent().getStringExtra("value");
    }

    /** Decodes a picture on a DecodeThread of the mode: the text, or the scanner's toast. */
    private static String decodePhoto(QRScanActivity a, int mode, Bitmap picture) {
        // Clears the last toast and the value extra, so the wait below sees only this decode's
        // outcome.
        ShadowToast.reset();
        a.getIntent().removeExtra("value");
        DecodeThread thread = new DecodeThread(a, mode);
        thread.start();
        // R.id.photo_decode with SCAN_PHOTO as arg1 asks the new thread to decode the bitmap.
        thread.getHandler().obtainMessage(R.id.photo_decode, QRScanActivity.SCAN_PHOTO, 0, picture).sendToTarget();
        // The thread either puts the text on the scanner's intent under value or shows a toast,
        // and whichever appears first ends the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || a.getIntent().hasExtra("value"));
        return a.getIntent().hasExtra("value") ? a.getIntent().getStringExtra("value") : ShadowToast.getTextOfLatestToast();
    }
}
