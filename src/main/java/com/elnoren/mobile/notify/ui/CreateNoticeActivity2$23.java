package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.PhotoPickHelper;
import com.fanzhou.util.ToastUtil;

/**
 * Adds a picked photo only while the image panel exists and the shared image count is still below
 * the limit.
 */
class CreateNoticeActivity2$23 implements PhotoPickHelper.OnPhotoPickedListener {
    final CreateNoticeActivity2 activity;

    CreateNoticeActivity2$23(CreateNoticeActivity2 this$0) {
        activity = this$0;
    }

    @Override
    public void onPhotoPicked(String filePath) {
        if (activity.imagePanel == null) {
            return;
        }
        // At the limit the pick is dropped with a toast that formats the limit into the message.
        if (CreateNoticeActivity2.imageCount >= activity.maxImageCount) {
            String cwarn = activity.getString(R.string.choose_pic_max_count);
            cwarn = String.format(cwarn, activity.maxImageCount);
            ToastUtil.showText(activity, cwarn);
            return;
        }
        activity.addImage(filePath);
    }
}
