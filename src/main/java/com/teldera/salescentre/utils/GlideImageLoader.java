/*
 * Loads local image files for the image picker through Glide, decoding each at the requested width
 * and height and center-cropping it into the given view.
 */
package com.teldera.salescentre.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teldera.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器使用的图片加载器（Glide）。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path))
                .apply(new RequestOptions().override(width, height).centerCrop())
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
