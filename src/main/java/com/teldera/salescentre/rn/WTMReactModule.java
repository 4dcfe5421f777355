/*
 * Bridges JavaScript calls to native screens and reports their outcome through React Native
 * promises. Four of the request methods read their options with defaults, store the caller's
 * promise in mPromise and start an activity for result, each under its own request code. The
 * constructor registers the module for activity results, so onActivityResult matches the request
 * code, resolves or rejects mPromise and then clears it. requestSdkInit instead answers at once
 * through its own promise. Error codes are strings: "-1" when there is no current activity, "-2"
 * when reading options or launching throws, "-3" for an unusable result, and "1" when the user
 * cancels.
 */
package com.teldera.salescentre.rn;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.teldera.imagepicker.ImagePicker;
import com.teldera.imagepicker.bean.ImageItem;
import com.teldera.imagepicker.ui.ImageGridActivity;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.calendar.CalendarListActivity;
import com.teldera.salescentre.print.PrintActivity;
import com.teldera.salescentre.scan.QRScanActivity;
import com.teldera.salescentre.utils.CommonUtil;

import java.util.ArrayList;

public class WTMReactModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * 条码扫描的模块,主要功能是实现条码扫描
     * 入参: hideInput: int, title: String, input_title: String, data: String, source_type: int, params: object
     * 返回值: value:  String
     *
     */
    @ReactMethod
    public void requestCodeScan(final ReadableMap options, final Promise promise) {
        // Stored before the activity check so both the rejection below and the later activity
        // result reach this caller; it replaces any promise still held from an earlier request.
        mPromise = promise;

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject(REJECT_BY_NO_ACTIVITY, "Current activity is null!");
            return;
        }

        // Each option keeps its default when its key is absent; a key holding the wrong type makes
        // the getter throw, and the catch turns that into a "-2" rejection and clears mPromise.
        try {
            int hideInput = 0;
            if (options.hasKey("hideInput")) {
                hideInput = options.getInt("hideInput");
            }
            String title = "";
            if (options.hasKey("title")) {
                title = options.getString("title");
            }
            String inputTitle = "";
            if (options.hasKey("input_title")) {
                inputTitle = options.getString("input_title");
            }
            // Left null when absent, while hideInput and source_type fall back to 0 and -1, so the
            // scan screen always receives the two int extras.
            String data = null;
            if (options.hasKey("data")) {
                data = options.getString("data");
            }
            ReadableMap params = null;
            if (options.hasKey("params")) {
                params = options.getMap("params");
            }
            int sourceType = -1;
            if (options.hasKey("source_type")) {
                sourceType = options.getInt("source_type");
            }
            Intent intent = new Intent(currentActivity, QRScanActivity.class);
            intent.putExtra("source_type", sourceType);
            intent.putExtra("title", title);
            intent.putExtra("input_title", inputTitle);
            intent.putExtra("hide_input", hideInput);
            intent.putExtra("data", data);
            // The params map is turned into a string by CommonUtil before going into the intent,
            // because the launched activity reads plain extras.
            intent.putExtra("params", CommonUtil.readableMapToString(params));
            // The scan result comes back in onActivityResult under QR_SCAN_REQ_CODE (2).
            currentActivity.startActivityForResult(intent, QR_SCAN_REQ_CODE);
        } catch (Exception e) {
            mPromise.reject(REJECT_BY_ERROR, e.getMessage());
            mPromise = null;
        }
    }

    /**
     * 打印机的模块,主要功能是实现打印
     * 入参: host: String, items: String, headers: String, number: String
     * 返回值： "success"
     *
     */
    @ReactMethod
    public void requestPrint(final ReadableMap options, final Promise promise) {
        mPromise = promise;

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject(REJECT_BY_NO_ACTIVITY, "Current activity is null!");
            return;
        }

        try {
            // The four values default to empty strings when their keys are absent, so
            // PrintActivity gets "" rather than a missing extra for them.
            String number = "";
            if (options.hasKey("number")) {
                number = options.getString("number");
            }
            String host = "";
            if (options.hasKey("host")) {
                host = options.getString("host");
            }
            String items = "";
            if (options.hasKey("items")) {
                items = options.getString("items");
            }
            String headers = "";
            if (options.hasKey("headers")) {
                headers = options.getString("headers");
            }
            Intent intent = new Intent(currentActivity, PrintActivity.class);
            intent.putExtra("host", host);
            intent.putExtra("number", number);
            intent.putExtra("items", items);
            intent.putExtra("headers", headers);
            // A RESULT_OK return from PrintActivity resolves the promise with the fixed string
            // "success"; no other data is read back.
            currentActivity.startActivityForResult(intent, DELIVERY_PRINT_CODE);
        } catch (Exception e) {
            mPromise.reject(REJECT_BY_ERROR, e.getMessage());
            mPromise = null;
        }
    }

    /**
     * 用来重新初始化一些方法的
     *
     * 返回 "success" 或 "fail"
     */
    @ReactMethod
    public void requestSdkInit(final ReadableMap options, final Promise promise) {
        // Uses only the promise it was given and never touches mPromise, so calling it while a
        // scan, print, picker or date request is pending leaves that request intact.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(REJECT_BY_NO_ACTIVITY, "Current activity is null!");
            return;
        }

        try {
            String from = "";
            if (options.hasKey("from")) {
                from = options.getString("from");
            }
            // The boolean from SalesApplication.sdkInit maps to "success" or "fail"; only a thrown
            // exception leads to rejection.
            boolean res = SalesApplication.getInstance().sdkInit(from);
            promise.resolve(res ? "success" : "fail");
        } catch (Exception e) {
            promise.reject(REJECT_BY_ERROR, e.getMessage());
        }
    }

    /**
     * 图片选择的模块
     *你可以设置是否需要裁减,最大的数量,是否支持拍照,图片缩放比例等信息
     */
    @ReactMethod
    public void requestImagePicker(final ReadableMap options, final Promise promise) {
        mPromise = promise;

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject(REJECT_BY_NO_ACTIVITY, "Current activity is null!");
            return;
        }

        try {
            boolean showCamera = true;
            if (options.hasKey("showCamera")) {
                showCamera = options.getBoolean("showCamera");
            }
            boolean crop = false;
            if (options.hasKey("crop")) {
                crop = options.getBoolean("crop");
            }
            // Defaults apply per key; for example, options {maxFiles: 3} lead to
            // initImagePicker(true, false, false, 1024, 0.75, 900, 1200, 3).
            int maxFiles = 9;
            if (options.hasKey("maxFiles")) {
                maxFiles = options.getInt("maxFiles");
            }
            boolean multi = false;
            if (options.hasKey("multi")) {
                multi = options.getBoolean("multi");
            }

            double focusWidthRatio = 0.75;
            if (options.hasKey("focusWidthRatio")) {
                focusWidthRatio = options.getDouble("focusWidthRatio");
            }

            int maxWidth = 1024;
            if (options.hasKey("maxWidth")) {
                maxWidth = options.getInt("maxWidth");
            }

            int outPutWidth = 900;
            if (options.hasKey("outPutWidth")) {
                outPutWidth = options.getInt("outPutWidth");
            }

            int outPutHeight = 1200;
            if (options.hasKey("outPutHeight")) {
                outPutHeight = options.getInt("outPutHeight");
            }

            // The picker settings go to the application's image picker setup before the grid
            // screen starts, and the intent itself carries no extras, so this call must come
            // first.
            SalesApplication.getInstance().initImagePicker(showCamera, crop, multi, maxWidth, focusWidthRatio, outPutWidth, outPutHeight, maxFiles);
            Intent intent = new Intent(currentActivity, ImageGridActivity.class);
            currentActivity.startActivityForResult(intent, IMAGE_PICKER_CODE);
        } catch (Exception e) {
            mPromise.reject(REJECT_BY_ERROR, e.getMessage());
            mPromise = null;
        }
    }

    /**
     * 用来打开日历选择日期的模块
     */
    @ReactMethod
    public void selectDate(final ReadableMap options, final Promise promise) {
        mPromise = promise;
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject(REJECT_BY_NO_ACTIVITY, "Current activity is null!");
            return;
        }
        try {
            // select_date_type defaults to 1, first_day to 2, backward_range to 0 and future_range
            // to 3; the string options stay null when absent and reach the calendar screen as
            // missing extras.
            int selectType = 1;
            if (options.hasKey("select_date_type")) {
                selectType = options.getInt("select_date_type");
            }
            String title = null;
            if (options.hasKey("title")) {
                title = options.getString("title");
            }
            String start_tip = null;
            if (options.hasKey("start_tip")) {
                start_tip = options.getString("start_tip");
            }
            String end_tip = null;
            if (options.hasKey("end_tip")) {
                end_tip = options.getString("end_tip");
            }
            int first_day = 2;
            if (options.hasKey("first_day")) {
                first_day = options.getInt("first_day");
            }
            String start_date = null;
            if (options.hasKey("start_date")) {
                start_date = options.getString("start_date");
            }
            int backward_range = 0;
            if (options.hasKey("backward_range")) {
                backward_range = options.getInt("backward_range");
            }
            int future_range = 3;
            if (options.hasKey("future_range")) {
                future_range = options.getInt("future_range");
            }
            String end_date = null;
            if (options.hasKey("end_date")) {
                end_date = options.getString("end_date");
            }

            Intent intent = new Intent(currentActivity, CalendarListActivity.class);
            intent.putExtra("select_date_type", selectType);
            intent.putExtra("title", title);
            intent.putExtra("start_tip", start_tip);
            intent.putExtra("end_tip", end_tip);
            intent.putExtra("first_day", first_day);
            intent.putExtra("start_date", start_date);
            intent.putExtra("backward_range", backward_range);
            intent.putExtra("future_range", future_range);
            intent.putExtra("end_date", end_date);
            // The chosen date returns as the "data" string extra and is handled under
            // SELECT_DATE_CODE (5).
            currentActivity.startActivityForResult(intent, SELECT_DATE_CODE);
        } catch (Exception e) {
            mPromise.reject(REJECT_BY_ERROR, e.getMessage());
            mPromise = null;
        }
    }

    /**
     * The request codes 1, 2, 4 and 5 must stay distinct, because onActivityResult tells the
     * requests apart by these values alone.
     */
    public static final int QR_SCAN_REQ_CODE = 2;
    private static final String REJECT_BY_NO_ACTIVITY = "-1";
    private static final String REJECT_BY_ERROR = "-2";
    private static final String REJECT_BY_LOGIC_ERROR = "-3";
    public static final int DELIVERY_PRINT_CODE = 1;
    public static final int IMAGE_PICKER_CODE = 4;
    public static final int SELECT_DATE_CODE = 5;

    private ReactApplicationContext mContext;
    /**
     * A single slot shared by the four launching methods; it is set when a request starts and
     * cleared once onActivityResult settles it or launching throws.
     */
    private Promise mPromise;
    private String tag = "=imagePicker=";

    public WTMReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // After this registration the module receives every activity result in the React host, not
        // only results for requests it started.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        // JavaScript reaches the module under this name, for example as
        // NativeModules.WTMReactModule.
        return "WTMReactModule";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int result, Intent data) {
        // A null mPromise means no request is waiting, so the result is dropped.
        if (mPromise != null) {
            if (requestCode == QR_SCAN_REQ_CODE) {
                if (result == Activity.RESULT_CANCELED) {
                    // A user cancel rejects with code "1" and an empty message, which sets it
                    // apart from the negative error codes.
                    mPromise.reject("1", "");
                } else if (result == Activity.RESULT_OK && data != null) {
                    String res = data.getStringExtra("value");
                    mPromise.resolve(res);
                } else {
                    // Reached for RESULT_OK without an intent, or for any result code other than
                    // OK or CANCELED.
                    mPromise.reject(REJECT_BY_LOGIC_ERROR, "扫码失败，请稍后再试");
                }
            } else if (requestCode == DELIVERY_PRINT_CODE) {
                if (result == Activity.RESULT_CANCELED) {
                    mPromise.reject("1", "");
                } else if (result == Activity.RESULT_OK) {
                    mPromise.resolve("success");
                } else {
                    mPromise.reject(REJECT_BY_LOGIC_ERROR, "打印失败，请稍后再试");
                }
            } else if (requestCode == IMAGE_PICKER_CODE) {
                // Only a null intent is checked here, not the result code; each selected ImageItem
                // becomes a map holding only its path, so two images give [{path: a}, {path: b}].
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    WritableArray writableArray = Arguments.createArray();

                    for (ImageItem imageItem: images) {
                        WritableMap writableMap = Arguments.createMap();
                        String imageItemPath = imageItem.path;
                        writableMap.putString("path", imageItemPath);
                        writableArray.pushMap(writableMap);
                    }
                    mPromise.resolve(writableArray);
                } else {
                    mPromise.reject(REJECT_BY_LOGIC_ERROR, "");
                }
            } else if (requestCode == SELECT_DATE_CODE) {
                if (data != null) {
                    // The calendar screen's "data" string is passed through unchanged and may be
                    // null.
                    String stringData = data.getStringExtra("data");
                    mPromise.resolve(stringData);
                } else {
                    mPromise.reject(REJECT_BY_LOGIC_ERROR, "");
                }
            } else {
                // Another screen's result: the pending promise waits for its own.
                return;
            }
            // Cleared once the pending promise is settled.
            mPromise = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
