/*
 * Manages image files. It provides a uniquely named JPEG path in the public Pictures folder, fixed
 * temp files for QR and share images in the disk cache, and a cache subfolder of tagged look
 * images named by the MD5 of their source path. Save, lookup and clear all resolve that subfolder
 * through getLookWithTagFolder and the file names through getFileNameByPath. It also shrinks
 * bitmaps into PNG thumbnails under 32768 bytes and decodes scan images with a sample size to
 * limit their pixel size.
 */
package com.teldera.salescentre.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    static String TAG = "FileUtil";

    public static final String EXT_JPG = ".jpg";
    public static final String PREFIX = "wtm_";

    private static final String TMP_LOOK_DIR = "/looks";

    private static final String TMP_QR_IMG = "tmp_qr_img";
    private static final String TMP_SHARE_IMG = "tmp_share_img";

    private static int MAX_WECHAT_THUMBNAIL = 1024 * 32;

    /**
     * 获取硬盘缓存的路径地址。
     */
    private static String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when storage is mounted or not removable, and the internal cache
        // otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Creates Pictures only one level deep. It picks a new timestamp while the name is taken, and
     * returns only the path; the file is not created.
     */
    public static File getSavePictureFile() {
        File picDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        File picFile = new File(picDir, PREFIX + System.currentTimeMillis() + EXT_JPG);
        while (picFile.exists()) {
            picFile = new File(picDir, PREFIX + System.currentTimeMillis() + EXT_JPG);
        }
        return picFile;
    }

    /**
     * Returns the same path on every call, so each image written there replaces the previous one.
     */
    public static File getTmpQRImg(Context context) {
        String cachePath = getDiskCacheDir(context);
        File file = null;
        if (cachePath != null) {
            file = new File(cachePath, TMP_QR_IMG);
        }
        return file;
    }

    public static File getTmpShareImg(Context context) {
        String cachePath = getDiskCacheDir(context);
        File file = null;
        if (cachePath != null) {
            file = new File(cachePath, TMP_SHARE_IMG);
        }
        return file;
    }

    private static File getLookWithTagFolder(Context context) {
        File file = null;
        String cachePath = getDiskCacheDir(context);
        if (cachePath != null) {
            file = new File(cachePath + TMP_LOOK_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * Writes bmp as a quality-90 JPEG under the hashed name of filePath. Returns false when the
     * folder or name is missing or any exception occurs; finally runs on every path, including the
     * early returns before the stream exists.
     */
    public static boolean saveLookWithTags(Context context, Bitmap bmp, String filePath) {
        boolean isSuccess = true;
        FileOutputStream fos = null;
        try {
            File folder = getLookWithTagFolder(context);
            if (folder == null) {
                return false;
            }
            String name = getFileNameByPath(filePath);
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            File file = new File(folder, name);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Returns the cached file only if it already exists, otherwise null; only the name derived
     * from filePath matters, not whether filePath exists.
     */
    public static File getLookWithTags(Context context, String filePath) {
        File imgFile = null;
        File folder = getLookWithTagFolder(context);
        if (folder == null) {
            return null;
        }
        String name = getFileNameByPath(filePath);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(folder, name);
        if (file.exists()) {
            imgFile = file;
        }
        return imgFile;
    }

    /**
     * 清空所有带有标签的款式图片文件夹
     */
    public static boolean clearLookWithTags(Context context) {
        // Deletes only the folder's direct entries and returns true whether or not each delete
        // succeeded.
        File folder = getLookWithTagFolder(context);
        if (folder != null && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }

    private static String getFileNameByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        String fileName;
        try {
            // Hashing the full path keeps "/a/x.jpg" and "/b/x.jpg" apart as different
            // 32-character names. If MD5 is unavailable, ".jpg" is removed and slashes become
            // underscores.
            fileName = CommonUtil.getMD5(filePath);
        } catch (NoSuchAlgorithmException e) {
            fileName = filePath.replace(".jpg", "").replace("/", "_");
        }

        return fileName;
    }

    public static byte[] getLookThumbnail(Bitmap bmp) {
        int smallPicDefaultWidth = 280;
        // Starts from a 280x280 square. While the PNG is larger than the limit, the width drops by
        // 30, 20 or 10 pixels, depending on whether the size is over three times, over twice, or
        // just over the limit.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bmp, smallPicDefaultWidth, smallPicDefaultWidth, true);
        byte[] bytes = bmpToByteArray(thumbnail, false);
        // 逐步缩小，直到不超过微信缩略图大小限制
        while (bytes.length > MAX_WECHAT_THUMBNAIL) {
            if (bytes.length > MAX_WECHAT_THUMBNAIL * 3) {
                smallPicDefaultWidth -= 30;
            } else if (bytes.length > MAX_WECHAT_THUMBNAIL * 2) {
                smallPicDefaultWidth -= 20;
            } else {
                smallPicDefaultWidth -= 10;
            }
            // Each step rescales the previous thumbnail using the source's aspect ratio. Example:
            // a 400x200 source after one 30-pixel cut becomes 250x125.
            thumbnail = Bitmap.createScaledBitmap(thumbnail, smallPicDefaultWidth,
                    smallPicDefaultWidth * bmp.getHeight() / bmp.getWidth(), true);
            bytes = bmpToByteArray(thumbnail, false);
        }
        return bytes;
    }

    /**
     * get byte[] from Bitmap
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument here.
        bmp.compress(Bitmap.CompressFormat.PNG, 90, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getLookThumbnail passes false, so none of its intermediate thumbnails are recycled here.
        if (needRecycle && !bmp.isRecycled()) {
            bmp.recycle();
        }

        return result;
    }

    /**
     * Reads only the bounds first, then divides the longer side by its limit. Example: a 4000x3000
     * file with width 1000 gives 4 and decodes to about 1000x750; square images and those already
     * within bounds keep 1.
     */
    public static Bitmap getScanBitMap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int sampleSize = 1;
        if (w > h && w > width) {
            sampleSize = options.outWidth / width;
        } else if (w < h && h > height) {
            sampleSize = options.outHeight / height;
        }
        // Keeps the sample size at 1 or more when a limit is zero or negative would make the ratio
        // nonpositive.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

}
