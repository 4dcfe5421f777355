/*
 * Connects the views of ManualInputActivity's layout to its fields and sends taps on the back icon
 * and submit text to its handlers. The constructor must run after the layout is set, since each
 * lookup requires the view to exist. unbind undoes this exactly once.
 */
package com.teldera.salescentre.scan;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldera.salescentre.R;

public class ManualInputActivity_ViewBinding implements Unbinder {
    private ManualInputActivity target;

    private View backIconView;
    private View submitTextView;

    public ManualInputActivity_ViewBinding(ManualInputActivity target) {
        // The window's decor view is the search root, so the ids are looked up across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    public ManualInputActivity_ViewBinding(final ManualInputActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws when the id is missing, and this description names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mBackIcon' and method 'onBackClicked'");
        target.mBackIcon = Utils.castView(view, R.id.common_title_back, "field 'mBackIcon'", ImageView.class);
        backIconView = view;
        // The debouncing listener suppresses rapid repeat taps, so a double tap does not call the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.common_title_text, "field 'mTitle'", TextView.class);
        target.mInputEditText = Utils.findRequiredViewAsType(source, R.id.input_edit, "field 'mInputEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.submit_text, "field 'mSubmitTxt' and method 'onSubmitClicked'");
        target.mSubmitTxt = Utils.castView(view, R.id.submit_text, "field 'mSubmitTxt'", TextView.class);
        submitTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmitClicked();
            }
        });
        // Kept as a plain View because the activity only changes its visibility.
        target.mTitleBottom = Utils.findRequiredView(source, R.id.common_title_sp, "field 'mTitleBottom'");
    }

    @Override
    public void unbind() {
        ManualInputActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackIcon = null;
        target.mTitle = null;
        target.mInputEditText = null;
        target.mSubmitTxt = null;
        target.mTitleBottom = null;

        // The listeners are removed through the saved view references, because the activity fields
        // were already nulled above.
        backIconView.setOnClickListener(null);
        backIconView = null;
        submitTextView.setOnClickListener(null);
        submitTextView = null;
    }
}
