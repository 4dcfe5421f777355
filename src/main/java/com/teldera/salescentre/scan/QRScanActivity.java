/*
 * Runs a camera QR scanning screen and hands the decoded text back to its caller through
 * setResult. onCreate reads the caller's extras: source type, titles, pick-up order data and
 * whether to hide manual input. onResume builds a CameraManager and either starts the camera at
 * once or waits for surfaceCreated. initCamera first makes sure camera permission is held through
 * EasyPermissions, then opens the driver, creates the CaptureFragmentHandler that decodes preview
 * frames, and maps the on-screen scan box into camera coordinates. Text arrives from live
 * scanning, from a picked photo decoded on a worker thread, or from ManualInputActivity, and each
 * successful path ends in onBackAction, which stores it under "value" and finishes. onPause tears
 * down the handler, beeper and camera driver, so the next onResume starts fresh.
 */
package com.teldera.salescentre.scan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.teldera.salescentre.R;
import com.teldera.salescentre.scan.zxing.ScanResultCallback;
import com.teldera.salescentre.scan.zxing.camera.CameraManager;
import com.teldera.salescentre.scan.zxing.decode.DecodeThread;
import com.teldera.salescentre.scan.zxing.util.BeepManager;
import com.teldera.salescentre.scan.zxing.util.CaptureFragmentHandler;
import com.teldera.salescentre.scan.zxing.util.InactivityTimer;
import com.teldera.salescentre.scan.zxing.util.ScanPhotoHandler;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.FileUtil;
import com.teldera.salescentre.utils.UriUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 二维码扫描器
 * 主要实现相机预览、扫描、返回信息
 */
public class QRScanActivity extends AppCompatActivity implements ScanResultCallback, SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    /**
     * Rationale that EasyPermissions shows when initCamera requests the CAMERA permission.
     */
    private final static String RATIONALE = "扫码需要相机权限";

    /**
     * Tracks whether the preview surface exists: surfaceCreated sets it and surfaceDestroyed
     * clears it. onResume reads it to choose between starting the camera now and waiting for the
     * surface callback.
     */
    private boolean isHasSurface = false;
    /**
     * Live-frame decoding handler. onResume and onPause set it to null, and initCamera creates it
     * after the driver opens, so it is null whenever the camera is not running. It is also the
     * target of restart_preview messages.
     */
    private CaptureFragmentHandler captureHandler;
    private CameraManager cameraManager;
    private BeepManager beepManager;
    private InactivityTimer inactivityTimer;
    /**
     * Handler returned by getHandler for SCAN_PHOTO, the type used by the photo decode path.
     */
    private ScanPhotoHandler scanPhotoHandler;
    /**
     * Scan box in camera-resolution coordinates. It stays null until initCrop runs after the
     * driver opens, and getCropRect exposes it.
     */
    private Rect mCropRect = null;

    @BindView(R.id.capture_scan_line) public ImageView mScanLine;
    @BindView(R.id.capture_preview) public SurfaceView scanPreview;
    @BindView(R.id.qr_scan_root) public RelativeLayout scanContainer;
    @BindView(R.id.capture_crop_view) public RelativeLayout scanCropView;
    @BindView(R.id.common_title_text) public TextView mTitle;
    @BindView(R.id.common_title_right_text) public TextView mTitleRightTxt;
    @BindView(R.id.common_title_back) public View mTitleBackIcon;
    @BindView(R.id.select_image) public ImageView mSelectImage;
    @BindView(R.id.flash_light) public ImageView mFlashLight;
    @BindView(R.id.privacy_desc_layout) public View mPrivacyDescLayout;

    /**
     * Request code for the camera permission; onPermissionsGranted reopens the camera only for
     * this code.
     */
    private static final int REQ_CODE = 100;

    /**
     * Request codes that onActivityResult uses to tell a photo pick from a manual-input reply.
     */
    public static final int REQUEST_CODE_SELECT_PHOTO = 1;
    public static final int REQUEST_CODE_MANUAL_INPUT = 2;

    // 源类型
    public static final int SOURCE_TYPE_PRODUCT = 1;
    /**
     * Of the values read from the "source_type" extra, only SOURCE_TYPE_PICK_UP changes behaviour
     * here. It loads the order number and params and unwraps pick-code URIs in onScanFinished.
     */
    public static final int SOURCE_TYPE_PICK_UP = 2;
    public static final int SOURCE_TYPE_BIND_WEWORK = 3;
    public static final int SOURCE_TYPE_MEMBER_CODE = 4;

    /**
     * Selects which handler getHandler returns; SCAN_PHOTO also travels as arg1 of the
     * photo_decode message.
     */
    public static final int SCAN_NORMAL = 0;
    public static final int SCAN_PHOTO = 1;

    /**
     * Becomes -1 when the extra is absent, so isPickUp is false.
     */
    private int mSourceType;
    private String mOrderNumber = null;
    private String mInputTitleStr;
    private String mTitleStr;
    private String mParams = null;
    /**
     * Any positive value hides the manual-input link; the default 0 shows it.
     */
    private int mHideInput;
    private ProgressDialog mProgressDialog;
    /**
     * Finishes the activity on any message; backAction posts to it so finish() runs on the looper
     * this handler was created on in initView.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            handleIntent(getIntent());
        }
        initView();
    }

    /**
     * Reads every option from the activity's own intent. An empty title or input title falls back
     * to a string resource.
     */
    private void handleIntent(Intent data) {
        mSourceType = getIntent().getIntExtra("source_type", -1);
        // Order number and params are loaded only for pick-up; otherwise they stay null, and
        // toManualInput forwards them as null.
        if (isPickUp()) {
            mOrderNumber = getIntent().getStringExtra("data");
            mParams = getIntent().getStringExtra("params");
        }
        mTitleStr = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(mTitleStr)) {
            mTitleStr = getString(R.string.scan_title);
        }
        mInputTitleStr = getIntent().getStringExtra("input_title");
        if (TextUtils.isEmpty(mInputTitleStr)) {
            mInputTitleStr = getString(R.string.manual_input);
        }
        mHideInput = getIntent().getIntExtra("hide_input", 0);
    }

    // region 初始化
    private void initView() {
        mTitle.setText(mTitleStr);
        if (mHideInput > 0) {
            mTitleRightTxt.setVisibility(View.GONE);
        } else {
            // The link text is always the manual_input resource; mInputTitleStr is used only as
            // the title of the manual-input screen.
            mTitleRightTxt.setText(R.string.manual_input);
            mTitleRightTxt.setVisibility(View.VISIBLE);
        }
        mTitleBackIcon.setVisibility(View.VISIBLE);
        // Keeps the display awake while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These helpers are created once per activity; onResume and onPause toggle them, and
        // onDestroy shuts the timer down.
        beepManager = new BeepManager(this);
        scanPhotoHandler = new ScanPhotoHandler(this);
        inactivityTimer = new InactivityTimer(this);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        };
    }

    public void backAction() {
        mHandler.sendEmptyMessage(0);
    }
    // endregion

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraManager = new CameraManager(this);
        beepManager.prepare();
        captureHandler = null;
        // With a live surface the camera starts now; otherwise surfaceCreated calls initCamera
        // once the surface appears.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
        // The icon is reset to the off image because a fresh CameraManager is built above.
        resetFlashLightImg();
    }

    @OnClick(R.id.flash_light)
    public void switchFlash() {
        // switchFlashLight returns the new state, where true means the light is now on.
        if (cameraManager.switchFlashLight()) {//开启闪光灯
            mFlashLight.setImageResource(R.drawable.icon_flash_light_on);
        } else {
            mFlashLight.setImageResource(R.drawable.icon_flash_light);
        }
    }

    private void resetFlashLightImg() {
        mFlashLight.setImageResource(R.drawable.icon_flash_light);
    }

    // region 相机权限控制
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial toasts and closes the screen, so the caller receives RESULT_CANCELED.
        showToast("扫码请打开相机权限");
        finish();
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only REQ_CODE restarts the camera, while the privacy panel is hidden for any granted
        // request.
        if (requestCode == REQ_CODE) {
            initCamera(scanPreview.getHolder());
        }
        mPrivacyDescLayout.setVisibility(View.GONE);
    }

    /**
     * Shifts the scan line down from an offset of 10% to 90% of its parent's height over 4.5 s,
     * jumping back to the start forever. It is called each time the camera starts or the pick-up
     * scan restarts.
     */
    private void startAnimation() {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,// 创建TranslateAnimation对象
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);//时间
        animation.setRepeatCount(Animation.INFINITE);//一直重复播放
        animation.setRepeatMode(Animation.RESTART);//从头重新播放
        mScanLine.startAnimation(animation);
        mScanLine.setVisibility(View.VISIBLE);
    }
    // endregion

    // region 底部回调
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guard so a repeated callback cannot start the camera a second time.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is closed in onPause, not here; this only tells onResume to wait for a new
        // surface.
        isHasSurface = false;
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The dialog and its dismiss listener are built once, so the listener keeps the cancelable
     * value from the first call. Later calls only change the message and cancelability.
     */
    private void showProgressDialog(final boolean cancelable, String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing a cancelable dialog while live scanning is active restarts
                    // scanning.
                    if(cancelable && captureHandler != null) {
                        resetPickUpScanAction();
                    }
                }
            });
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    @Override
    public void onPause() {
        // The decode handler is stopped and dropped first, then the timer, the beeper and the
        // camera driver are released; onResume rebuilds all of them.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // The callback is removed only while waiting for a surface. With a live surface it stays
        // registered, so surfaceDestroyed can still clear isHasSurface.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The inactivity timer is shut down only here; onPause merely pauses it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Without permission, this requests it and returns; onPermissionsGranted calls back in.
        if (!hasPermission()) {
            EasyPermissions.requestPermissions(this, RATIONALE, REQ_CODE, Manifest.permission.CAMERA);
            return;
        }
        mPrivacyDescLayout.setVisibility(View.GONE);
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // The animation restarts even when the camera is already open.
        startAnimation();
        // Returns early when already open, because both surfaceCreated and onPermissionsGranted
        // can reach this point.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureFragmentHandler(this, cameraManager, DecodeThread.ALL_MODE);
            }
            // initCrop needs the camera resolution, which is read only after openDriver.
            initCrop();
        } catch (IOException | RuntimeException ioe) {
            displayFrameworkBugMessage();
        }
    }

    private boolean hasPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    private void displayFrameworkBugMessage() {
        showToast("相机打开出错，请稍后重试");
    }

    /**
     * Restarts the scan-line animation and asks captureHandler to resume preview decoding; only
     * called when captureHandler is not null.
     */
    private void resetPickUpScanAction() {
        startAnimation();
        Message.obtain(captureHandler, R.id.restart_preview).sendToTarget();
    }

    /**
     * Any type other than SCAN_PHOTO gets captureHandler, which is null while the camera is not
     * running.
     */
    public Handler getHandler(int type) {
        if(type == SCAN_PHOTO) {
            return scanPhotoHandler;
        } else {
            return captureHandler;
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * Scales the scan box's window position and size into camera-resolution coordinates, using the
     * camera's y as width and x as height. Example: resolution (1920, 1080), container 720×1280,
     * box at (160, 300) sized 400×400 gives x=160*1080/720=240, y=300*1920/1280=450 and a 600×600
     * size, so Rect(240, 450, 840, 1050). Multiplying before dividing keeps integer precision.
     */
    private void initCrop() {
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // The status bar height is subtracted from the window y; when that lookup fails it returns
        // 0 and nothing is subtracted.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight; /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and converts
     * it to pixels. Any failure is printed and yields 0.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    // endregion

    // region 中部
    @SuppressWarnings("unused")
    @OnClick(R.id.common_title_back)
    public void onBackClicked() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.common_title_right_text)
    public void toManualInput() {
        // The pick-up flag, order number and params are forwarded. On a RESULT_OK reply,
        // onActivityResult returns the reply's "data" extra as the scan result.
        Intent intent = new Intent(this, ManualInputActivity.class);
        intent.putExtra("title", mInputTitleStr);
        intent.putExtra("pick_up", isPickUp());
        intent.putExtra("number", mOrderNumber);
        intent.putExtra("params", mParams);
        startActivityForResult(intent, REQUEST_CODE_MANUAL_INPUT);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.select_image)
    public void toSelectImage() {

    }

    @SuppressWarnings("unused")
    @OnClick(R.id.select_image)
    public void openPhotos() {
        // Uses ACTION_GET_CONTENT before KitKat and ACTION_OPEN_DOCUMENT from KitKat on; the
        // picked image comes back under REQUEST_CODE_SELECT_PHOTO.
        if (CommonUtil.isSdcardReady()) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
        } else {
            showToast("设备存储异常");
        }
    }

    /**
     * A null intent returns silently. The file path comes from the DATA column, then
     * UriUtil.getPath; if both are empty it returns without a toast. An unreadable pick toasts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("CaptureActivity", "onActivityResult...");
        if (REQUEST_CODE_SELECT_PHOTO == requestCode) {
            Cursor cursor = null;
            try {
                if (null == intent) {
                    return;
                }
                Uri uri = intent.getData();
                if (uri == null) {
                    showToast("获取图片失败");
                    return;
                }
                String[] projection = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(uri, projection, null, null,  null);
                if (cursor == null) {
                    showToast("获取图片失败");
                    return;
                }
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(columnIndex);
                if (TextUtils.isEmpty(path)) {
                    path = UriUtil.getPath(this, uri);
                }
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // 获取屏幕的宽和高
                Point point = CommonUtil.getDisplaySize(this);
                final int screenWidth = point.x;
                final int screenHeight = point.y;
                // The dialog is not cancelable, so its dismiss listener never restarts live
                // scanning. handlePhotoDecodeFailed closes it, and on success the activity
                // finishes.
                showProgressDialog(false, "正在扫描...");
                final String imagePath = path;
                // Decoding runs off the main thread. The image is scaled to the screen size, and
                // the result arrives in handlePhotoDecodeSuccess or handlePhotoDecodeFailed.
                new Thread(new Runnable() {
                    public void run() {
                        Bitmap bitmap = FileUtil.getScanBitMap(imagePath, screenWidth, screenHeight);
                        // Each pick starts its own DecodeThread; the bitmap travels as the message
                        // object, with SCAN_PHOTO in arg1.
                        DecodeThread decodeThread = new DecodeThread(QRScanActivity.this, DecodeThread.ALL_MODE);
                        decodeThread.start();
                        decodeThread.getHandler().obtainMessage(R.id.photo_decode, SCAN_PHOTO, 0, bitmap).sendToTarget();
                    }
                }).start();
            } catch (Exception e) {
                // A picked image whose file can't be read.
                showToast("获取图片失败");
            } finally {
                // Runs on every path, including the early returns above.
                if (cursor != null)
                    cursor.close();
            }
        } else if (REQUEST_CODE_MANUAL_INPUT == requestCode) {
            // Only a RESULT_OK reply is used, and its text goes straight to onBackAction, skipping
            // the pick-code unwrapping in onScanFinished.
            if (resultCode == RESULT_OK) {
                onBackAction(true, intent.getStringExtra("data"));
            }
        }
    }
    // endregion

    // region 回调
    public void handleDecode(Result rawResult, Bundle bundle) {
        // Result path for live preview decoding; it shares onScanFinished with photo decoding.
        onScanFinished(true, rawResult.getText());
    }

    // region ScanResultCallback
    @Override
    public void handlePhotoDecodeSuccess(Result rawResult, Bundle bundle) {
        onScanFinished(true, rawResult.getText());
    }

    @Override
    public void handlePhotoDecodeFailed() {
        // Closes the dialog and shows a toast, leaving the screen open; live scanning is not
        // restarted here.
        closeProgressDialog();
        showToast("无法识别");
    }
    // endregion

    private boolean isPickUp() {
        return mSourceType == SOURCE_TYPE_PICK_UP;
    }

    /**
     * For pick-up scans, text whose URI path is /order/verify-pick-code is replaced by its "code"
     * query value. Example: a path of /order/verify-pick-code with query code=A1B2 returns A1B2,
     * and becomes null if there is no code parameter. Any other text is returned unchanged.
     */
    private void onScanFinished(boolean success, String result) {
        if (success && isPickUp()) {
            if(result != null) {
                Uri uri = Uri.parse(result);
                if(uri != null) {
                    if("/order/verify-pick-code".equals(uri.getPath())) {
                        result = uri.getQueryParameter("code");
                    }
                }
            }
        }
        onBackAction(success, result);
    }

    /**
     * On success the launching intent is reused, so the caller gets its own extras back alongside
     * "value"; otherwise the result is RESULT_CANCELED with no data.
     */
    private void onBackAction(boolean success, String result) {
        if (success) {
            Intent intent = getIntent();
            intent.putExtra("value", result);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        finish();
    }
    // endregion
}
