/*
 * Success feedback is only a toast from PunchToast.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;

/**
 * 签到结果的提示。
 */
public class PunchFeedback {

	public static void notifySuccess(Context context) {
		PunchToast.showSuccessToast(context);
	}
}
