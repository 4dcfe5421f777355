/*
 * Holds the app-wide state and start-up work for the app. On start it initialises crash reporting
 * and push registration in every process, and does extra setup in the main process only: it
 * records the instance and screen density and configures the shared HTTP client. Lifecycle
 * callbacks keep a weak reference to the activity most recently created, started or resumed. The
 * token-invalid, backend-upgrade and update dialogs use that reference to show UI, and do nothing
 * when no live, non-finishing activity exists. User, mall/store and env-tag data come from
 * shared-preference helpers, and the env tag and device id are cached in memory after their first
 * read. The class also hosts the React Native host and configures the shared ImagePicker instance
 * for its callers.
 */
package com.teldera.salescentre;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.tencent.bugly.crashreport.CrashReport;
import com.teldera.imagepicker.ImagePicker;
import com.teldera.imagepicker.view.CropImageView;
import com.teldera.network.HttpUtils;
import com.teldera.network.config.NetPreference;
import com.teldera.network.proxy.NetProxy;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.NewVersionInfo;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.login.LoginActivity;
import com.teldera.salescentre.login.presenter.LoginManager;
import com.teldera.salescentre.rn.WTMReactPackage;
import com.teldera.salescentre.utils.AppSPUtil;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.DisplayUtils;
import com.teldera.salescentre.utils.GlideImageLoader;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SalesApplication extends MultiDexApplication implements ReactApplication {

    /**
     * Set only in the main process during onCreate, so it stays 0 in any other process.
     */
    public static float mDensity;

    // 保存统计启动次数
    public long mStartCount = 0;
    // Http相关类：超时时间（单位：s）
    private static final int HTTP_TIMEOUT_SECOND = 20;
    /**
     * initNetUtil gives the connect timeout 30 seconds, and the read and write timeouts 20 seconds
     * each.
     */
    private static final int HTTP_CONNECTION_TIMEOUT_SECOND = 30;

    /**
     * Weak, so holding it does not keep a destroyed activity alive. Only create, start and resume
     * update it, so after a pause or stop it still points at that activity; getCurrActivity drops
     * it once it is finishing.
     */
    private WeakReference<Activity> mActivityRef; // 目前在前台的activity
    /**
     * The one alert shared by the token-invalid and backend-upgrade paths. showTokenInvalidAlert
     * returns early while it is showing, so repeated calls never stack two alerts.
     */
    private AlertDialog mAlertDialog;

    // app实例，用于获取 Context
    private static SalesApplication mInstance;

    /**
     * Assigned in initCloudChannel. Until then it is null and getChannelId returns null.
     */
    private CloudPushService mCloudPushService;

    /**
     * Passed to CustomNotificationBuilder as the id under which the basic notification style is
     * registered.
     */
    final int BASIC_CUSTOM_NOTIF_ID = 1;
    final int ADVANCED_CUSTOM_NOTIF_ID = 2;

    /**
     * Lazy cache of the device id from preferences; null means it has not been read yet.
     */
    private String mDeviceId = null;
    /**
     * Lazy cache of the environment tag. updateEnvTagInMem replaces it without writing
     * preferences.
     */
    private String mEnvTag = null;

    /**
     * Set to true once a non-forced update prompt is attempted, and nothing in this class resets
     * it. A suggestion is therefore offered at most once per process.
     */
    private boolean mSuggestion = false; // 是否进行建议式升级

    /**
     * The system calls onCreate once in every process that starts for this app, so anything
     * outside the process-name check runs again in each process.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 解决重复初始化：只在主进程中初始化
        String packageName = getPackageName();
        String processName = CommonUtil.getProcessName(getApplicationContext(), android.os.Process.myPid());
        // The main process is the one whose name equals the package name. getInstance returns null
        // in the other processes, because mInstance is never set there.
        if (packageName.equals(processName)) {
            mInstance = this;
            mDensity = getResources().getDisplayMetrics().density;

            initNetUtil();
        }

        // Bugly and push setup run outside the check, so they run in every process.
        initBugly();
        initCloudChannel(getApplicationContext());

        // 记录 activity 生命周期及当前 activity
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                showCurActivity(activity, "onCreate");
                // Created, started and resumed all overwrite the reference, so it tracks whichever
                // activity came forward last. The log line is written before the update, so it
                // still shows the previous activity.
                mActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                showCurActivity(activity, "onStart");
                mActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                showCurActivity(activity, "onResume");
                mActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause, stop, save-state and destroy only log; the reference keeps the last
                // foreground activity.
                showCurActivity(activity, "onPause");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                showCurActivity(activity, "onStop");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                showCurActivity(activity, "onSaveInstance");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                showCurActivity(activity, "onDestroy");
            }
        });

        // Outside the process check, so each process start updates the stored count.
        mStartCount = SharedPreferencesUtil.updateStartCount(this);

    }

    /**
     * Debug logging only. The logged ref may be null before any activity has started or after the
     * old one has been garbage-collected.
     */
    private void showCurActivity(Activity activity, String method) {
        Activity ref = null;
        if (mActivityRef != null) {
            ref = mActivityRef.get();
        }

        LogUtil.w("====>>> Callback Activity: "
                + activity.getClass().getSimpleName()
                + " method: " + method
                + ", ref:" + ref
        );
    }

    /**
     * Builds the one network configuration for HttpUtils: the User-Agent and x-version headers, an
     * empty extra-parameter map, the timeouts, and the system HTTP proxy if one is set.
     */
    private void initNetUtil() {
        String userAgent = CommonUtil.getUserAgent(getApplicationContext());
        HashMap<String, String> extHeaders = new HashMap<>();
        extHeaders.put("User-Agent", userAgent);
        extHeaders.put("x-version", "1.3.2");
        HashMap<String, String> extParams = new HashMap<>();

        NetPreference.Builder builder = NetPreference.newBuilder()
                .setHeaders(extHeaders)
                .setParams(extParams)
                .setContext(getApplicationContext())
                .setConnectTimeout(HTTP_CONNECTION_TIMEOUT_SECOND, TimeUnit.SECONDS)
                .setReadTimeout(HTTP_TIMEOUT_SECOND, TimeUnit.SECONDS)
                .setWriteTimeout(HTTP_TIMEOUT_SECOND, TimeUnit.SECONDS)
                .setShowLog(false);

        // 使用系统设置的 http 代理
        try {
            // These JVM properties carry the device's proxy setting. With an empty host no proxy
            // is set; the port is passed as a string and may be null.
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            if (!TextUtils.isEmpty(host)) {
                NetProxy proxy = new NetProxy();
                proxy.setProxyHost(host);
                proxy.setProxyPort(port);
                proxy.setProxyType(Proxy.Type.HTTP);
                builder.setProxy(proxy);
            }
        } catch (Exception e) {
            // A failure while reading the proxy is only logged, and the client is still
            // initialised below without a proxy.
            LogUtil.e("initHttpProxy", "--e=" + e.toString());
        }
        HttpUtils.initUtils(builder.build());
    }

    private void initBugly() {
        // The last argument is the SDK's debug switch, here turned off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // getPackages returns a single package, WTMReactPackage.
            return Arrays.<ReactPackage>asList(new WTMReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static SalesApplication getInstance() {
        return mInstance;
    }

    /**
     * Returns the push SDK's device id. This is null until initCloudChannel has run.
     */
    public String getChannelId() {
        if (mCloudPushService != null) {
            return mCloudPushService.getDeviceId();
        }
        return null;
    }

    /**
     * 初始化云推送通道
     *
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {

        // 初始化消息渠道
        createNotificationChannel();

        // The notification channel is created first, so that on Android O and later channel "1"
        // exists before any push arrives. init must run before getCloudPushService.
        PushServiceFactory.init(applicationContext);

        mCloudPushService = PushServiceFactory.getCloudPushService();

        // Registration completes asynchronously. On success, and only when stored user info
        // exists, the headers are refreshed and then the push device id is saved through
        // LoginManager. A failure is ignored.
        mCloudPushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {

                if (checkLoginStatus()) {
                    // The stored user's token goes with the call; at start nothing has set it yet.
                    CommonUtil.updateRequestHeaders();
                    LoginManager.getInstance().saveChannelId(mCloudPushService.getDeviceId());
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });

        // 基础样式：自定义通知样式
        BasicCustomPushNotification notification = new BasicCustomPushNotification();

        notification.setRemindType(3); //设置提示音、震动、指示灯

        // app在前台时不弹出通知
        notification.setBuildWhenAppInForeground(false);

        // 响铃、震动、指示灯优先使用服务端设置
        notification.setServerOptionFirst(true);

        notification.setStatusBarDrawable(R.mipmap.ic_launcher);

        // 注册自定义通知，ID与推送时传递的notificationId对应
        boolean setBasicResult = CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, notification);
        // The registration result is only logged; a false result does not stop start-up.
        LogUtil.e("MsgReceiver >>>> set basic custom notification result:" + setBasicResult);
    }


    /**
     * Re-runs the SDK set-up done at start (push registration, request headers) for the RN side;
     * returns whether it succeeded.
     */
    public boolean sdkInit(String from) {
        LogUtil.w("sdkInit from: " + from);
        try {
            // Each call repeats channel creation, push init, registration and custom-notification
            // setup in full. So a successful registration saves the channel id again when the user
            // is logged in.
            initCloudChannel(getApplicationContext());
            CommonUtil.updateRequestHeaders();
            return true;
        } catch (Exception e) {
            // Any exception is reported to Bugly as a caught exception, and the RN side then gets
            // false.
            CrashReport.postCatchedException(e);
            return false;
        }
    }

    /**
     * If preferences return null, the cache stays null and preferences are read again on the next
     * call.
     */
    public String getStoredDeviceId() {
        if (mDeviceId == null) {
            mDeviceId = SharedPreferencesUtil.getDeviceId(getApplicationContext());
        }
        return mDeviceId;
    }



    /**
     * Returns the tag as a path segment: a stored tag "test" gives "/test", and a null or empty
     * tag gives "". A null tag is read from preferences again on each call.
     */
    public String getEnvTag() {
        if (mEnvTag == null) {
            mEnvTag = AppSPUtil.getEnvTag(getApplicationContext());
        }

        // tag为空时不拼接路径
        return TextUtils.isEmpty(mEnvTag) ? "" : "/" + mEnvTag;
    }

    /**
     * Changes only the in-memory value. The next getEnvTag returns it as long as it is not null.
     */
    public void updateEnvTagInMem(String tag) {
        mEnvTag = tag;
    }

    public void showToast(int resId) {
        // Uses the application context, so a toast can be shown even when no activity is
        // available.
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public UserInfo getUserInfo() {
        // Parses the stored user string on every call, with no caching.
        return UserInfo.parse(SharedPreferencesUtil.getUserInfo(getApplicationContext()));
    }

    public void updateUserAvatar(String url) {
        UserInfo userInfo = getUserInfo();
        // Reads, changes and writes back the whole stored user JSON, replacing only the avatar
        // field.
        userInfo.avatar = url;

        SharedPreferencesUtil.saveUserInfo(getApplicationContext(), userInfo.toJsonStr());
    }

    public boolean clearUserInfo() {
        return SharedPreferencesUtil.clearUserInfo(getApplicationContext());
    }

    /**
     * Clears the stored user and shows nothing. It returns whether the clear succeeded.
     */
    public boolean onTokenInvalid() {
        return clearUserInfo();
    }

    /**
     * Returns null when no activity has been recorded, when the activity has been
     * garbage-collected, or when it is finishing.
     */
    private Activity getCurrActivity() {
        Activity curActivity = null;
        if (mActivityRef != null) {
            Activity ref = mActivityRef.get();
            if (ref != null && !ref.isFinishing()) {
                curActivity = ref;
            }
        }

        return curActivity;
    }

    public boolean onTokenInvalid(String msg) {
        // The alert appears only if the clear succeeded and a live activity exists. The method
        // still returns true when no activity was available to show it.
        if (clearUserInfo()) {
            Activity curActivity = getCurrActivity();
            if (curActivity != null) {
                showTokenInvalidAlert(msg, curActivity, false);
            }
            return true;
        }
        return false;
    }

    /**
     * 后台升级
     *
     * @param msg
     */
    public boolean onBackendUpgrading(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // A null or empty message falls back to a default "system is upgrading, try later"
            // text.
            msg = "系统正在升级，请稍后再试";
        }

        Activity curActivity = getCurrActivity();
        if (curActivity != null) {
            // Returns true whenever a live activity exists, even if the alert is skipped because
            // one is already showing.
            showTokenInvalidAlert(msg, curActivity, true);
            return true;
        }
        return false;
    }

    /**
     * Shows an alert the user cannot dismiss without pressing OK. If hide is true, OK sends the
     * user to the home screen; if it is false, OK opens LoginActivity.
     */
    private void showTokenInvalidAlert(String info, final Activity curActivity, final boolean hide) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }

        // Built with the activity rather than the application, because a dialog needs an activity
        // window to attach to.
        mAlertDialog = new AlertDialog.Builder(curActivity).create();
        mAlertDialog.setMessage(info);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // 禁用物理返回键
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every key, including Back, so the dialog cannot be dismissed with the
                // keyboard.
                return true;
            }
        });

        // A no-op listener is set first so the button exists. The real handler is attached after
        // show(), because getButton returns null before then. Replacing the view's listener also
        // stops the default auto-dismiss, so the handler decides when the dialog closes.
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing, 后续覆盖处理
            }
        });

        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hide) {
                    // 进入后台
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // 跳转到登陆界面
                    Intent intent = new Intent(curActivity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SalesApplication.this.startActivity(intent);
                }
                // Dismissing leaves mAlertDialog set but not showing, so the next call builds a
                // new alert.
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * 专门暴露给头像上传
     */
    public void initImagePickerForAvatar() {
        // Sets up a single-select picker with a square crop box two thirds of the screen width: a
        // 1080-pixel screen gives 720 by 720. The output is 900 by 900. The max width and
        // selection limit are not set here.
        ImagePicker imagePicker = ImagePicker.getInstance();

        // 裁剪框尺寸
        int focusSize = DisplayUtils.getScreenWidth(getApplicationContext()) * 2 / 3;
        imagePicker.setFocusWidth(focusSize);
        imagePicker.setFocusHeight(focusSize);

        // 输出图片尺寸
        imagePicker.setOutPutX(900);
        imagePicker.setOutPutY(900);

        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器

        imagePicker.setMultiMode(false);

        imagePicker.setShowCamera(true);  //显示拍照按钮

        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
    }

    /**
     * 初始化ImagePicker
     *
     * @param isShowCamera  是否显示拍照
     * @param isCrop        是否裁剪
     * @param isMulti       是否多选
     * @param maxSize       最大宽度
     * @param widthPercent  裁剪框宽度为屏幕宽度的百分比
     * @param outputX       裁剪输出文件宽度
     * @param outputY       裁剪输出文件高度
     * @param selectedLimit 选择数量最大值
     */
    public void initImagePicker(boolean isShowCamera, boolean isCrop, boolean isMulti, int maxSize,
                                double widthPercent, int outputX, int outputY, int selectedLimit) {
        // The crop box width is the screen width times widthPercent, truncated; widthPercent is a
        // fraction, so 0.8 gives 80%. The height keeps the output aspect ratio: 1080 × 0.8 = 864
        // wide, and with a 800×600 output, 864 × 600 / 800 = 648 high. outputX must not be 0, or
        // the integer division throws.
        ImagePicker imagePicker = ImagePicker.getInstance();

        // 裁剪框尺寸
        int focusWidth = (int) (DisplayUtils.getScreenWidth(getApplicationContext()) * widthPercent);
        int focusHeight = focusWidth * outputY / outputX;

        imagePicker.setFocusWidth(focusWidth);
        imagePicker.setFocusHeight(focusHeight);

        // 输出图片尺寸
        imagePicker.setOutPutX(outputX);
        imagePicker.setOutPutY(outputY);

        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(isMulti);     //设置单选 / 多选
        imagePicker.setShowCamera(isShowCamera);  //显示拍照按钮
        imagePicker.setCrop(isCrop);        //允许裁剪（单选才有效）
        imagePicker.setMaxWidth(maxSize);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setSelectLimit(selectedLimit);    //选中数量限制
    }

    public MallOrStore getMallOrStore() {
        String mallStr = SharedPreferencesUtil.getCurrentMallOrStore(getApplicationContext());
        LogUtil.w("SalesApplication getMallOrStore >>> mallStr:" + mallStr);

        // Logs the raw stored string, then parses the current mall or store from it.
        return MallOrStore.parse(mallStr);
    }


    public List<MallOrStore> getMallOrStoreList() {
        String mallOrStoreListStr = SharedPreferencesUtil.getMallOrStoreList(getApplicationContext());
        LogUtil.w("SalesApplication getMallOrStore >>> mallOrStoreListStr:" + mallOrStoreListStr);

        // Parses the stored list of malls or stores; the raw string is logged first.
        return MallOrStore.parseList(mallOrStoreListStr);
    }

    /**
     * Counts as logged in whenever the stored user info parses to a non-null object. Token
     * validity is not checked here.
     */
    public boolean checkLoginStatus() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            return true;
        }

        return false;
    }

    private void createNotificationChannel() {
        // 通知渠道的id
        String id = "1";
        // 用户可以看到的通知渠道的名字.
        String name = "推送通知";
        // 用户可以看到的通知渠道的描述
        String description = "有新消息了！";
        // Before Android O nothing is created, because notification channels do not exist there.
        // Creating channel "1" again with the same id does not add a duplicate.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            channel.setShowBadge(true);
            channel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            channel.enableLights(true);
            channel.setLightColor(53696);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            channel.enableVibration(true);
            // The pattern alternates off and on times in milliseconds: wait 1000, vibrate 500,
            // wait 2000.
            channel.setVibrationPattern(new long[]{1000, 500, 2000});
            //通知管理者创建的通知渠道
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Does nothing for null info. Forced updates are shown on every call; a suggested update is
     * shown at most once per process.
     */
    public void showUpdateAlert(final NewVersionInfo versionInfo) {
        if (null == versionInfo) {
            return;
        }

        // 建议式更新，如果已经提示过，就不再重复提示
        if (mSuggestion && !versionInfo.isForceUpdate()) {
            return;
        }

        // 提示后进行标记，避免弹出两个对话框
        if (!versionInfo.isForceUpdate()) {
            // The flag is set before the activity check. A suggestion that could not be shown
            // because no activity was available still counts as offered.
            mSuggestion = true;
        }

        Activity curActivity = getCurrActivity();
        if (curActivity == null || curActivity.isFinishing()) {
            LogUtil.e("Update", "Current activity is null !!!");
            return;
        }

        final Dialog dialog = new Dialog(curActivity);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        dialog.setContentView(dialogView);
        // 建议升级，设置可以通过返回按钮进行收起
        dialog.setCancelable(!versionInfo.isForceUpdate());
        dialog.setCanceledOnTouchOutside(false);
        // 强制升级，强制不收回
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Back event of a press is handled, so holding the key dismisses
                // once. For a forced update Back is swallowed and the dialog stays open.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
                    if (!versionInfo.isForceUpdate()) {
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });

        TextView titleTv = dialogView.findViewById(R.id.update_title);
        TextView msgTv = dialogView.findViewById(R.id.update_message);
        TextView negativeTv = dialogView.findViewById(R.id.update_negative_text);
        TextView positiveTv = dialogView.findViewById(R.id.update_positive_text);
        View dividerView = dialogView.findViewById(R.id.update_button_divider);

        titleTv.setText(versionInfo.title);
        // The regex matches a literal backslash followed by n in the release text, and replaces it
        // with the system line separator to give real line breaks.
        msgTv.setText(versionInfo.releaseInfo.replaceAll("\\\\n", System.getProperty("line.separator")));

        // 强制更新时隐藏取消按钮
        if (versionInfo.isForceUpdate()) {
            // For a forced update both the cancel button and its divider are hidden, leaving only
            // the update button.
            negativeTv.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            negativeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL, the update button opens nothing. Checking resolveActivity first
                // avoids an ActivityNotFoundException when no app can open the link.
                if (!TextUtils.isEmpty(versionInfo.url)) {
                    Uri uri = Uri.parse(versionInfo.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // NEW_TASK is needed because startActivity here is the application's
                        // method.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        showToast("未找到下载应用");
                    }
                }

                // 建议升级，点击更新后关闭对话框
                if (!versionInfo.isForceUpdate()) {
                    // For a forced update the dialog stays open after the click, so the prompt
                    // remains until the app is updated or closed.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
}
