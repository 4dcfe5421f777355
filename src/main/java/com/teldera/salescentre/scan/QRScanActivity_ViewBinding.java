/*
 * Connects QRScanActivity's annotated fields and click handlers to its layout views through
 * ButterKnife's helpers. The constructor looks up each required view, which fails if a view is
 * missing or has the wrong type, and assigns it to the matching activity field. Clicks are wrapped
 * in DebouncingOnClickListener before being forwarded to the activity's methods; a select_image
 * click runs toSelectImage and then openPhotos. unbind reverses all of this once: it clears the
 * activity's fields and the listeners, and a second call throws.
 */
package com.teldera.salescentre.scan;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class QRScanActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which also marks this binding as cleared.
     */
    private QRScanActivity target;

    /**
     * Views that received click listeners, kept so unbind can detach them.
     */
    private View view7f080072;
    private View view7f080070;
    private View view7f08015b;
    private View view7f0800a8;

    /**
     * Binds against the window's decor view, so the content view must already be set, as onCreate
     * does before ButterKnife.bind.
     */
    public QRScanActivity_ViewBinding(QRScanActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QRScanActivity_ViewBinding(final QRScanActivity target, View source) {
        this.target = target;

        target.mScanLine = Utils.findRequiredViewAsType(source, R.id.capture_scan_line, "field 'mScanLine'", ImageView.class);
        target.scanPreview = Utils.findRequiredViewAsType(source, R.id.capture_preview, "field 'scanPreview'", SurfaceView.class);
        target.scanContainer = Utils.findRequiredViewAsType(source, R.id.qr_scan_root, "field 'scanContainer'", RelativeLayout.class);
        target.scanCropView = Utils.findRequiredViewAsType(source, R.id.capture_crop_view, "field 'scanCropView'", RelativeLayout.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.common_title_text, "field 'mTitle'", TextView.class);
        // One lookup serves both the typed field and the click listener.
        View view = Utils.findRequiredView(source, R.id.common_title_right_text, "field 'mTitleRightTxt' and method 'toManualInput'");
        target.mTitleRightTxt = Utils.castView(view, R.id.common_title_right_text, "field 'mTitleRightTxt'", TextView.class);
        view7f080072 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toManualInput();
            }
        });
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mTitleBackIcon' and method 'onBackClicked'");
        target.mTitleBackIcon = view;
        view7f080070 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
        // Both handlers run in order on each debounced click.
        view = Utils.findRequiredView(source, R.id.select_image, "field 'mSelectImage', method 'toSelectImage', and method 'openPhotos'");
        target.mSelectImage = Utils.castView(view, R.id.select_image, "field 'mSelectImage'", ImageView.class);
        view7f08015b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toSelectImage();
                target.openPhotos();
            }
        });
        view = Utils.findRequiredView(source, R.id.flash_light, "field 'mFlashLight' and method 'switchFlash'");
        target.mFlashLight = Utils.castView(view, R.id.flash_light, "field 'mFlashLight'", ImageView.class);
        view7f0800a8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFlash();
            }
        });
        // Bound as a plain View with no listener; initCamera and onPermissionsGranted only toggle
        // its visibility.
        target.mPrivacyDescLayout = Utils.findRequiredView(source, R.id.privacy_desc_layout, "field 'mPrivacyDescLayout'");
    }

    @Override
    public void unbind() {
        QRScanActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mScanLine = null;
        target.scanPreview = null;
        target.scanContainer = null;
        target.scanCropView = null;
        target.mTitle = null;
        target.mTitleRightTxt = null;
        target.mTitleBackIcon = null;
        target.mSelectImage = null;
        target.mFlashLight = null;
        target.mPrivacyDescLayout = null;

        // Detaching the listeners drops their references to the activity held through target.
        view7f080072.setOnClickListener(null);
        view7f080072 = null;
        view7f080070.setOnClickListener(null);
        view7f080070 = null;
        view7f08015b.setOnClickListener(null);
        view7f08015b = null;
        view7f0800a8.setOnClickListener(null);
        view7f0800a8 = null;
    }
}
