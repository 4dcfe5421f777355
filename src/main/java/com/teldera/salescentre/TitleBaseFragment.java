/*
 * Base fragment that owns a shared title bar. ButterKnife binds its views from the common title
 * ids. A click on back removes the fragment, and clicks on the right button or right text call
 * hooks that subclasses override. The setters use the bound fields directly, so they work only
 * while the views are bound.
 */
package com.teldera.salescentre;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 包含title的基类，需要继承的请使用，不需要直接继承BaseFragment。不要修改这里非继承相关自带功能，
 * 除非你知道你在干什么。
 */
public abstract class TitleBaseFragment extends BaseFragment {
    // #region View-Binding

    @BindView(R.id.common_title_back)
    ImageView mCommonTitleBack;
    @BindView(R.id.common_title_text)
    TextView mCommonTitleText;
    @BindView(R.id.common_subtitle_text)
    TextView mCommonSubtitleText;
    @BindView(R.id.common_title_right_button)
    ImageView mCommonTitleRightButton;
    @BindView(R.id.common_title_right_text)
    TextView mCommonTitleRightText;
    @BindView(R.id.common_title_sp)
    View mCommonTitleSP;

    /**
     * Clicks from any other id fall through the switch and are ignored.
     */
    @OnClick({R.id.common_title_back, R.id.common_title_right_button, R.id.common_title_right_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_back:
                removeFragment();
                break;
            case R.id.common_title_right_button:
                rightBtnClicked();
                break;
            case R.id.common_title_right_text:
                rightTextClicked();
                break;
        }
    }

    //#endregion

    /**
     * 是否展示title，子类可以进行覆盖
     */
    public void showTitle(boolean should) {
    }

    public void setTitle(String text) {
        mCommonTitleText.setText(text);
    }

    public void setTitle(int text) {
        mCommonTitleText.setText(text);
    }

    public void setSubTitle(String text) {
        // A null or empty subtitle hides its view; the text is still set, so an empty value also
        // clears the old text.
        if (TextUtils.isEmpty(text)) {
            mCommonSubtitleText.setVisibility(View.GONE);
        } else {
            mCommonSubtitleText.setVisibility(View.VISIBLE);
        }

        mCommonSubtitleText.setText(text);
    }

    public void showLeftButton(boolean should) {
        mCommonTitleBack.setVisibility(should ? View.VISIBLE : View.GONE);
    }

    public void showRightButton(boolean should) {
        mCommonTitleRightButton.setVisibility(should ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting the image also makes the button visible, so showRightButton(true) is not needed as
     * well.
     */
    protected void setRightButtonImg(int resId) {
        mCommonTitleRightButton.setVisibility(View.VISIBLE);
        mCommonTitleRightButton.setImageResource(resId);
    }

    protected void setRightText(int res) {
        // Setting the text always makes the right text visible.
        mCommonTitleRightText.setVisibility(View.VISIBLE);
        mCommonTitleRightText.setText(res);
    }

    protected void setRightText(String res) {
        // Same as the resource version: the text becomes visible whenever it is set.
        mCommonTitleRightText.setVisibility(View.VISIBLE);
        mCommonTitleRightText.setText(res);
    }

    protected void setRightTextEnable(boolean should) {
        // Only the enabled state changes. Android does not deliver clicks to a disabled view, so
        // rightTextClicked is not called while it is disabled.
        mCommonTitleRightText.setEnabled(should);
    }

    protected void hideTitleBottomLine() {
        // Hides the separator line under the title bar.
        mCommonTitleSP.setVisibility(View.GONE);
    }

    /**
     * Both hooks are empty by default, so a click does nothing unless a subclass overrides the
     * hook.
     */
    protected void rightBtnClicked() {

    }

    protected void rightTextClicked() {

    }
}
