/*
 * Turns a string into a black-and-white QR code Bitmap with ZXing, optionally with a logo drawn at
 * its centre. createQRImage encodes the text into a BitMatrix and copies it into an ARGB pixel
 * array. When a logo is given, it passes the bitmap to addLogo, which draws the code and the
 * scaled logo onto a new canvas. Failures in either method come back as null rather than as
 * exceptions.
 */
package com.teldera.salescentre.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

    /**
     * 生成url二维码
     *
     * @param url       url地址
     * @param widthPix  二维码宽度
     * @param heightPix 二维码高度
     * @param logoBm    二维码中间的logo图片
     */
    public static Bitmap createQRImage(String url, final int widthPix, final int heightPix,
                                       Bitmap logoBm) {
        try {
            // Null or empty text returns null before any encoding is attempted.
            if (url == null || "".equals(url)) {
                return null;
            }
            //配置参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            //字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错率设置
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维码矩阵信息
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is requested at the full pixel size, so each (i, j) below maps to exactly
            // one output pixel. Error-correction level H, set above, keeps the most redundancy for
            // the modules the logo hides.
            BitMatrix encode = writer.encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            //定义一个数组大小等于宽高 中间保存的是颜色信息
            int[] pixels = new int[widthPix * heightPix];
            for (int j = 0; j < heightPix; j++) {
                for (int i = 0; i < widthPix; i++) {
                    if (encode.get(i, j)) {
                        // Pixels are stored row by row: with widthPix 300, module (i=5, j=2) lands
                        // at 2*300+5 = 605. Set modules become opaque black and all others opaque
                        // white.
                        pixels[j * widthPix + i] = 0xff000000;
                    } else {
                        // 白色
                        pixels[j * widthPix + i] = 0xffffffff;
                    }
                }
            }

            //1.定义一个bitmap位图 参数是码矩阵的宽和高 将颜色以Config.ARGB_8888的格式添加进Bitmap
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            //2.往bitmap位图中填入pixels数组
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            //有logo时返回合成的Bitmap位图
            if (logoBm != null) {
                return addLogo(bitmap, logoBm);
            }

            return bitmap;
        } catch (Exception e) {
            // Encoding or bitmap errors, such as a WriterException or a non-positive size, are
            // printed and end in a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap addLogo(Bitmap bitmap, Bitmap logoBm) {
        if (bitmap == null) {
            return null;
        }
        if (logoBm == null) {
            return bitmap;
        }
        //二维码图片
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        //二维码中logo图片
        int logoWidth = logoBm.getWidth();
        int logoHeight = logoBm.getHeight();

        // A zero-sized code yields null, while a zero-sized logo returns the plain code and avoids
        // dividing by a zero logo width.
        if (bitWidth == 0 || bitHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }

        //logo缩放到二维码宽度的五分之一
        float scaleFactor = bitWidth * 1.0f / 5 / logoWidth;
        // The factor above scales the logo to a fifth of the code's width: a 500-pixel code and a
        // 200-pixel logo give 500/5/200 = 0.5.
        Bitmap newBitmap = null;
        try {
            //新建一个二维码格式大小的图片
            newBitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);
            //新建一个相关的画布
            Canvas canvas = new Canvas(newBitmap);
            //将二维码的内容填充到画布上
            canvas.drawBitmap(bitmap, 0, 0, null);
            //放大缩小logoBm
            canvas.scale(scaleFactor, scaleFactor, bitWidth / 2, bitHeight / 2);
            //到二维码中间位置
            canvas.drawBitmap(logoBm, (bitWidth - logoWidth) / 2, (bitHeight - logoHeight) / 2, null);
            //保存所有元素
            canvas.save();
            //恢复所有图层
            canvas.restore();
        } catch (Exception e) {
            newBitmap = null;
            e.getStackTrace();
        }
        return newBitmap;
    }
}
