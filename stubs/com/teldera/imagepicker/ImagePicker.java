// Stand-in for the image picker library's ImagePicker: the settings the image grid runs with.
// Of them the grid uses the image loader, single / multi mode and the selection limit; the
// camera, crop and output settings are kept but no camera or crop screen exists here.
package com.teldera.imagepicker;

import com.teldera.imagepicker.loader.ImageLoader;
import com.teldera.imagepicker.view.CropImageView;

public class ImagePicker {

    /** Extra of the grid's result: ArrayList<ImageItem> of the picked images. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /** Result code of the grid when images were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;

    private static ImagePicker sInstance;

    private ImageLoader mImageLoader;
    private boolean mMultiMode = true;
    private int mSelectLimit = 9;
    private boolean mShowCamera = true;
    private boolean mCrop = true;
    private boolean mSaveRectangle;
    private CropImageView.Style mStyle = CropImageView.Style.RECTANGLE;
    private int mFocusWidth;
    private int mFocusHeight;
    private int mOutPutX;
    private int mOutPutY;
    private int mMaxWidth;

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return mMultiMode;
    }

    public void setMultiMode(boolean multiMode) {
        mMultiMode = multiMode;
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
    }

    public void setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        mSaveRectangle = saveRectangle;
    }

    public void setStyle(CropImageView.Style style) {
        mStyle = style;
    }

    public void setFocusWidth(int focusWidth) {
        mFocusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        mFocusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        mOutPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        mOutPutY = outPutY;
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }
}
