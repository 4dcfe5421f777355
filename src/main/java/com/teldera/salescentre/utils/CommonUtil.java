/*
 * Static helpers used across the app: process lookup, circular brand-logo compositing, density
 * conversion, MD5 hex digests, password complexity scoring, and version and user-agent strings. It
 * also builds request headers, mall or store lists and React Native launch bundles from
 * SalesApplication's logged-in user and selected mall or store. drawMapBrandLogo relies on
 * getCircleBitmap to crop the brand image before scaling it onto the mask. The only state kept
 * here is a lazily cached NotificationManager; the dp conversions read SalesApplication.mDensity,
 * which must be set first.
 */
package com.teldera.salescentre.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.JsonObject;
import com.teldera.network.HttpUtils;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.Mall;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.Store;
import com.teldera.salescentre.common.model.UserInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CommonUtil {

	private static final String TAG = "CommonUtil";

	private static NotificationManager mNotificationManager;

	/**
	 * Scans the running app processes for a matching pid; returns null when the list is
	 * unavailable or no entry matches.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * Each call makes a new random value, "sales_" followed by a 36-character UUID, so a value
	 * meant to persist has to be saved by the caller.
	 */
	public static String getSoftwareID() {
		return "sales_" + UUID.randomUUID().toString();
	}

	/**
	 * The result is a square whose side is the mask width; the circular brand image is scaled to
	 * that side minus 4dp and drawn at a 2dp offset, leaving a 2dp margin. Example: a 100px mask
	 * at density 2 gives a 92px-wide brand image drawn at (4,4).
	 */
	public static Bitmap drawMapBrandLogo(Bitmap maskBmp, Bitmap brandBmp) {
		brandBmp = getCircleBitmap(brandBmp, 1);
		int logoWidth = maskBmp.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(logoWidth, logoWidth, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		Matrix matrix = new Matrix();
		// The scale comes from the brand width alone and is applied to both axes, so a non-square
		// brand image keeps its aspect ratio.
		float scale = (float) (logoWidth - dip2px(4f)) / brandBmp.getWidth();
		matrix.postScale(scale, scale);

		Bitmap newBrandBmp = Bitmap.createBitmap(brandBmp, 0, 0, brandBmp.getWidth(), brandBmp.getHeight(),
				matrix, true);

		// The mask is drawn first so the brand image lands on top of it.
		canvas.drawBitmap(maskBmp, 0, 0, paint);
		canvas.drawBitmap(newBrandBmp, dip2px(2f), dip2px(2f), paint);
		return bitmap;
	}

	/**
	 * 把图片变成圆形
	 *
	 * @param bitmap 需要修改的图片
	 * @param pixels 未使用
	 * @return 圆形图片
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The circle's diameter is the shorter side. dst is a square of that size, centred along
		// the longer side, and the whole source is squeezed into it. Example: a 200x100 bitmap
		// gives min 100 and left 50, so dst is (50,0,150,100), which exactly bounds the circle.
		int min = width > height ? height : width;
		// Integer division happens before the float conversion, so an odd side such as 101 gives a
		// radius of 50.
		float roundPx = min / 2;
		Rect src = new Rect(0, 0, width, height);
		Rect dst;
		if (width > height) {
			int left = (width - min) / 2;
			dst = new Rect(left, 0, min + left, height);
		} else {
			int top = (height - min) / 2;
			dst = new Rect(0, top, width, min + top);
		}

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Any opaque colour works here: with SRC_IN only the circle's alpha decides which source
		// pixels are kept.
		paint.setColor(0xff424242);
		canvas.drawCircle(width / 2, height / 2, roundPx, paint);

		// 使用SRC_IN(相交时取源图的覆盖范围)
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Rounds to the nearest pixel; for example, 2.5dp at density 1.5 is 3.75, which rounds to 4.
	 */
	public static int dip2px(float dipFloatValue) {
		// SalesApplication.mDensity must be set before either conversion runs; with 0, dip2px
		// returns 0.
		return Math.round(dipFloatValue * SalesApplication.mDensity);
	}


	/**
	 * Divides by the same density. With density 0 the float division gives infinity, or NaN for
	 * 0px, which Math.round turns into Integer.MAX_VALUE or 0.
	 */
	public static int px2dip(float pxFloatValue) {
		return Math.round(pxFloatValue / SalesApplication.mDensity);
	}

	/**
	 * The manager is looked up from the first context passed and reused afterwards. Each call
	 * cancels the notification with id 10.
	 */
	public static void clearNotify(Context context) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.cancel(10);
	}


	/**
	 * Gives lowercase hex, two digits per byte, so the 16-byte MD5 digest becomes 32 characters.
	 */
	public static String getMD5(String val) throws NoSuchAlgorithmException {
		return getString(getMD5Byte(val));
	}

	/**
	 * Hashes the string's bytes in the platform default charset. getInstance sits outside the try,
	 * so an unavailable MD5 algorithm propagates to the caller.
	 */
	private static byte[] getMD5Byte(String val) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = null;
		try {
			md5.update(val.getBytes());
			digest = md5.digest();
		} catch (Exception e) {
		}

		return digest;
	}

	/**
	 * Maps each signed byte to 0–255 and pads it to two digits; for example, byte -1 becomes 255,
	 * written "ff", and 10 is written "0a".
	 */
	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++) {
			int i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				sb.append("0");
			sb.append(Integer.toHexString(i));
		}

		return sb.toString();
	}

	/**
	 * 检测SD卡是否可用
	 *
	 * @return SD卡可用返回true
	 */
	public static boolean isSdcardReady() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}


	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Copies every key into a Gson JsonObject as a string value. A null map, or any exception
	 * while reading values, returns null rather than a partial object.
	 */
	public static String readableMapToString(ReadableMap readableMap) {
		try {
			if (readableMap == null) {
				return null;
			}

			ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

			JsonObject jsonObject = new JsonObject();
			while (iterator.hasNextKey()) {
				String key = iterator.nextKey();

				jsonObject.addProperty(key, readableMap.getString(key));
			}

			return jsonObject.toString();
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 密码复杂度检测
	 *
	 * @param passwd 密码原文
	 * @return 等级定义：0:无效密码；1:复杂度很弱；2:复杂度弱；3:复杂度强；4:复杂度很强
	 */
	public static int getComplexityOfPassword(String passwd) {
		if (TextUtils.isEmpty(passwd)) {
			return 0;
		}

		boolean hasDigit = false;
		boolean hasLower = false;
		boolean hasUpper = false;
		boolean hasOther = false;

		// Counts how many of four character classes appear. For example, "abC1" scores 3 (lower,
		// upper, digit), "abc" scores 1 and "a1!" scores 3. Spaces, punctuation and letters
		// without case all count as other.
		for (int i = 0; i < passwd.length(); i++) {
			char singleChar = passwd.charAt(i);
			if (Character.isDigit(singleChar)) {
				hasDigit = true;
			} else if (Character.isLowerCase(singleChar)) {
				hasLower = true;
			} else if (Character.isUpperCase(singleChar)) {
				hasUpper = true;
			} else {
				hasOther = true;
			}
		}

		int ret = hasDigit ? 1 : 0;
		ret += hasLower ? 1 : 0;
		ret += hasUpper ? 1 : 0;
		ret += hasOther ? 1 : 0;

		return ret;
	}


	/**
	 * Reads one field from a JSON rules object: a missing key gives "" from optString, and
	 * malformed JSON gives "" from the catch.
	 */
	private static String getUserPrivilege(String rulesStr, String authType) {
		try {
			JSONObject rules = new JSONObject(rulesStr);
			return rules.optString(authType);
		} catch (Exception e) {
			//ignore
		}

		return "";
	}

	/**
	 * Builds "SalesCentre/" plus the version name, then the Android release and device model in
	 * parentheses; the version part is empty when the package lookup fails.
	 */
	public static String getUserAgent(Context context) {
		return "SalesCentre/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	private static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The manifest's versionCode, or 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Sets the token and mall/store headers from the stored user and current mall or store, as
	 * LoginManager does after login.
	 */
	public static void updateRequestHeaders() {
		SalesApplication app = SalesApplication.getInstance();
		UserInfo userInfo = app.getUserInfo();
		// The user and store headers are set independently: a missing user still lets the store
		// header update, and nothing is cleared when either value is null.
		if (userInfo != null) {
			HttpUtils.getInstance().updateUserHeader(userInfo.token);
		}
		MallOrStore mallOrStore = app.getMallOrStore();
		if (mallOrStore != null) {
			HttpUtils.getInstance().updateStoreHeader(mallOrStore.mallId, mallOrStore.type,
					mallOrStore.groupId, mallOrStore.uniqueId, mallOrStore.storeId);
		}
	}

	/**
	 * Turns the server's storeData (brand user) or mallData (mall user) into MallOrStore entries;
	 * null or empty input gives null.
	 */
	public static List<MallOrStore> parseMallOrStore(boolean isBrandUser, String list) {
		if (TextUtils.isEmpty(list)) {
			return null;
		}
		List<MallOrStore> result = new ArrayList<>();
		// Brand users map each store field by field. Mall users reuse the mall id as mallId and
		// the mall name as mallName, with an empty storeId.
		if (isBrandUser) {
			List<Store> stores = Store.parseList(list);
			// A null from the parser gives null rather than an empty list, while an empty parsed
			// list yields an empty result.
			if (stores == null) {
				return null;
			}
			for (Store store : stores) {
				result.add(new MallOrStore(store.id, store.storeName, store.uniqueId, store.userType,
						store.lastLogin, store.groupId, store.mallId, store.storeId, store.mallName));
			}
		} else {
			List<Mall> malls = Mall.parseList(list);
			if (malls == null) {
				return null;
			}
			for (Mall mall : malls) {
				result.add(new MallOrStore(mall.id, mall.name, mall.uniqueId, mall.userType,
						mall.lastLogin, mall.groupId, mall.id, "", mall.name));
			}
		}
		return result;
	}

	/**
	 * What the RN screens need: token, user, current mall or store and env tag; null when nobody
	 * is logged in.
	 */
	public static Bundle getRNParamsBundle(Context context) {
		SalesApplication app = SalesApplication.getInstance();
		UserInfo userInfo = app.getUserInfo();
		if (userInfo == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		// The token comes from the in-memory user, while user_info and mall_or_store are read
		// through SharedPreferencesUtil at call time.
		bundle.putString("token", userInfo.token);
		bundle.putString("user_info", SharedPreferencesUtil.getUserInfo(context));
		bundle.putString("mall_or_store", SharedPreferencesUtil.getCurrentMallOrStore(context));
		bundle.putString("env_tag", app.getEnvTag());
		return bundle;
	}

}
