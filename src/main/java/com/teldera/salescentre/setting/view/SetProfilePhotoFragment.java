/*
 * Lets the user pick a profile photo, then continue either to the home screen or to choosing a
 * mall or store. Tapping the photo opens the image picker. Its result comes back in
 * onActivityResult, which hands the first image's path to UserAvatarManager. The outcome arrives
 * later as an UpdateAvatarEvent on the main thread, where the new photo is shown cropped to a
 * circle. toNextPage reads the list string and brand flag from the host SettingActivity. It goes
 * home if an entry is already selected, opens the selection screen if there are several, and
 * otherwise shows an error.
 */
package com.teldera.salescentre.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teldera.imagepicker.ImagePicker;
import com.teldera.imagepicker.bean.ImageItem;
import com.teldera.imagepicker.ui.ImageGridActivity;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.TitleBaseFragment;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.home.HomeActivity;
import com.teldera.salescentre.setting.SettingActivity;
import com.teldera.salescentre.setting.UserAvatarManager;
import com.teldera.salescentre.setting.model.UpdateAvatarEvent;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetProfilePhotoFragment extends TitleBaseFragment {

    @BindView(R.id.set_profile_photo)
    public ImageView mProfilePhoto;
    @BindView(R.id.set_profile_foot_icon)
    public ImageView mFootIcon;
    @BindView(R.id.set_profile_photo_title)
    public TextView mTitleText;

    /**
     * Matched in onActivityResult to recognise results from the image picker started by
     * toPickImage.
     */
    private static final int REQUEST_CODE = 100;

    public static TitleBaseFragment newInstance() {
        return new SetProfilePhotoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_profile_photo;
    }

    @Override
    protected void initView(View rootView, Bundle b) {
        // This registration is what lets onUpdateAvatarFinished receive avatar events.
        registerEventBus();
        hideTitleBottomLine();
        showLeftButton(false);

        UserInfo info = SalesApplication.getInstance().getUserInfo();
        // getUserInfo is used without a null check, so user info must already be set when this
        // view is built.
        mTitleText.setText(getString(R.string.welcome_user, info.userName));

        // Sets up the shared picker for avatars before the user can tap the photo.
        SalesApplication.getInstance().initImagePickerForAvatar();
    }

    @OnClick(R.id.set_profile_photo)
    public void toPickImage() {
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @OnClick(R.id.set_profile_photo_next)
    public void toNextPage() {
        // The cast requires the host to be a SettingActivity; any other host throws
        // ClassCastException here.
        String dataListStr = ((SettingActivity) getHostActivity()).getDataListStr();
        boolean isBrandUser = ((SettingActivity) getHostActivity()).getBrandUser();
        List<MallOrStore> list = CommonUtil.parseMallOrStore(isBrandUser, dataListStr);
        // Cases are checked in order. A selected entry wins. If none is selected, more than one
        // entry opens the selection screen. A single unselected entry, an empty list or a null
        // list ends in the error toast.
        MallOrStore selected = MallOrStore.findSelected(list);
        if (selected != null) {
            // 更新当前商城&店铺
            SharedPreferencesUtil.updateCurrentMallOrStore(getContext(), selected.getJSONStr());
            // 跳转到首页
            openActivity(HomeActivity.class);
            getHostActivity().finish();
        } else if (list != null && list.size() > 1) {
            // multi mall
            openFragment(SelectMallOrStoreFragment.newInstance(isBrandUser, dataListStr));
        } else {
            LogUtil.e("Error!!! Data list is empty!!! 1");
            SalesApplication.getInstance().showToast(isBrandUser ? R.string.store_error : R.string.mall_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's item result is handled; other result codes are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE) {
                List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first picked image is used.
                String path = images.get(0).path;

                // The upload outcome is not returned here; it comes back through
                // onUpdateAvatarFinished.
                UserAvatarManager.getInstance().updateAvatar(path);
            } else {
                SalesApplication.getInstance().showToast("没有数据");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAvatarFinished(UpdateAvatarEvent event) {
        // A failed update leaves the photo and icon unchanged.
        if (event.success) {
            SalesApplication.getInstance().updateUserAvatar(event.avatarUrl);
            RequestOptions options = new RequestOptions().circleCrop();
            // Glide is tied to this fragment, and circleCrop rounds the new avatar before it is
            // placed in mProfilePhoto. The foot icon then switches to the edit image.
            Glide.with(this).setDefaultRequestOptions(options).load(event.avatarUrl).into(mProfilePhoto);
            mFootIcon.setImageResource(R.drawable.icon_take_photo_edit);
        }
    }
}
