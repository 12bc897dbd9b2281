package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.app.SelectionTimes;
import com.elnoren.mobile.common.Constants;
import com.fanzhou.util.NetworkUtil;

/**
 * Sets focus and the soft keyboard once the screen is ready. The special focus handling applies
 * only to a fresh notice, neither edited nor forwarded, when the keyboard should open
 * automatically; every other case just shows input on the title view.
 */
class CreateNoticeActivity2$12 implements Runnable {
    final CreateNoticeActivity2 activity;

    CreateNoticeActivity2$12(CreateNoticeActivity2 this$0) {
        activity = this$0;
    }

    @Override
    public void run() {
        if (activity.editNotice == null && activity.forwardNotice == null && activity.autoShowKeyboard) {
            if (activity.inputMode == 1) {
                activity.inputView.requestFocus();
                SelectionTimes.focusAndShowInput(activity.contentHolder.editText);
            }
            else if (activity.from == Constants.FROM_TITLE_INPUT) {
                NetworkUtil.showSoftInput(activity.context, activity.inputView);
            } else {
                activity.contentHolder.editText.setFocusable(true);
                SelectionTimes.focusAndShowInput(activity.contentHolder.editText);
            }
        } else {
            NetworkUtil.showSoftInput(activity.context, activity.inputView);
        }
    }
}
