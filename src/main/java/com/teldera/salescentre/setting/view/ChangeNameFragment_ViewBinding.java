/*
 * Binds ChangeNameFragment's name input by ID after the base title bindings and nulls it on
 * unbind; a missing or wrongly typed view fails with an exception naming mNameInput.
 */
package com.teldera.salescentre.setting.view;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.teldera.salescentre.R;
import com.teldera.salescentre.TitleBaseFragment_ViewBinding;
import com.teldera.salescentre.view.ClearEditText;

public class ChangeNameFragment_ViewBinding<T extends ChangeNameFragment> extends TitleBaseFragment_ViewBinding<T> {

    @UiThread
    public ChangeNameFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mNameInput = Utils.findRequiredViewAsType(source, R.id.change_name_input, "field 'mNameInput'", ClearEditText.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mNameInput = null;
    }
}
