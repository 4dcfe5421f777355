/*
 * Fills ShowMobileFragment's mobile number field from the layout on binding, and unbind sets it
 * back to null. The lookup is required, so a layout without the id fails in the constructor.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;

public class ShowMobileFragment_ViewBinding<T extends ShowMobileFragment> extends
        TitleBaseFragment_ViewBinding<T> {

    @UiThread
    public ShowMobileFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mMobileNumber = Utils.findRequiredViewAsType(source, R.id.show_mobile_number_text, "field 'mMobileNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is copied before the base unbind, and then its field is cleared.
        T target = this.target;
        super.unbind();

        target.mMobileNumber = null;
    }
}
