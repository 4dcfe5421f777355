/*
 * Shows the current user's mobile number under a titled bar with a back button.
 */
package com.teldera.salescentre.setting.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.UserInfo;

public class ShowMobileFragment extends TitleBaseFragment {

    @BindView(R.id.show_mobile_number_text)
    public TextView mMobileNumber;

    public static TitleBaseFragment newInstance() {
        return new ShowMobileFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_mobile_number;
    }

    @Override
    protected void initView(View rootView, Bundle b) {
        showLeftButton(true);
        setTitle(R.string.mobile_number);

        UserInfo info = SalesApplication.getInstance().getUserInfo();
        updateUI(info);
    }

    private void updateUI(UserInfo info) {
        // With no user info, the number field is left empty.
        if (info != null) {
            // The number is set as a hint rather than as text, so it shows in hint styling and
            // getText does not return it.
            mMobileNumber.setHint(info.mobile);
        }
    }
}
