/*
 * Connects SetProfilePhotoFragment's photo, foot icon and title fields to the layout, and makes
 * taps on the photo and next views call toPickImage and toNextPage. The two clickable views are
 * kept in fields, so unbind can remove their listeners after clearing the three target fields.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;

public class SetProfilePhotoFragment_ViewBinding<T extends SetProfilePhotoFragment> extends
        TitleBaseFragment_ViewBinding<T> {
    private View profilePhotoView;
    private View nextView;

    @UiThread
    public SetProfilePhotoFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.set_profile_photo, "field 'mProfilePhoto' and method 'toPickImage'");
        // The photo view is both a field and a click target, so the one lookup is cast to
        // ImageView for the field and reused for the listener.
        target.mProfilePhoto = Utils.castView(view, R.id.set_profile_photo, "field 'mProfilePhoto'", ImageView.class);
        profilePhotoView = view;
        // The listener is debounced, so a fast double tap does not start the picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toPickImage();
            }
        });
        target.mFootIcon = Utils.findRequiredViewAsType(source, R.id.set_profile_foot_icon, "field 'mFootIcon'", ImageView.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.set_profile_photo_title, "field 'mTitleText'", TextView.class);
        // The next view has no field in the fragment; it is looked up only to attach the click
        // listener.
        view = Utils.findRequiredView(source, R.id.set_profile_photo_next, "method 'toNextPage'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toNextPage();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Base unbind runs first, then the fields are cleared, then the listeners. A second call
        // would fail on the nulled views.
        super.unbind();

        target.mProfilePhoto = null;
        target.mFootIcon = null;
        target.mTitleText = null;

        profilePhotoView.setOnClickListener(null);
        profilePhotoView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
