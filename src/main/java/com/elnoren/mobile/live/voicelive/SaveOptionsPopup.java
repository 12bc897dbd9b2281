/*
 * Builds a full-screen popup that asks where to save a voice recording and reports the choice
 * through SaveOptionListener. Each button dismisses the popup before calling the listener, which
 * may be null. show centers the popup over the anchor's window.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

class SaveOptionsPopup {
    final View anchorView;
    final PopupWindow popupWindow;

    public interface SaveOptionListener {
    	void onSaveToYunpan();
    	void onSaveToSuke();
    	void onCancel();
	}

    /**
     * Both save buttons start hidden. Only the second one can become visible, and only when the
     * function tag is 1; nothing in this class shows the first. The popup is focusable, and its
     * background is transparent.
     */
    public SaveOptionsPopup(@NonNull View anchorView, VoiceParams voiceParams, final SaveOptionListener listener) {
        this.anchorView = anchorView;
		Context context = anchorView.getContext();
    	View contentView = LayoutInflater.from(context).inflate(R.layout.window_voice_live, null);
        popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		TextView tvSaveYunpan = (TextView)contentView.findViewById(R.id.btn_save_yunpan);
		tvSaveYunpan.setText(R.string.vl_is_save_yunpan);
		tvSaveYunpan.setVisibility(View.GONE);
		TextView tvSaveSuke = (TextView)contentView.findViewById(R.id.btn_save_suke);
		tvSaveSuke.setText(R.string.vl_is_save_suke);
		tvSaveSuke.setVisibility(View.GONE);
		if (voiceParams!=null && voiceParams.getFunConfig()!=null) {
			if (voiceParams.getFunConfig().getFunTag()==1) {
				tvSaveSuke.setVisibility(View.VISIBLE);
			}
		}
		TextView tvCancel = (TextView)contentView.findViewById(R.id.btnCancel);
        tvSaveYunpan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs with the popup already closed; the same
				// order is used for all three buttons.
				popupWindow.dismiss();
				if (listener!=null) {
					listener.onSaveToYunpan();
				}
			}
		});
        tvSaveSuke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (listener!=null) {
					listener.onSaveToSuke();
				}
			}
		});

    	tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (listener!=null) {
					listener.onCancel();
				}
			}
		});
    }

    /**
     * Shown centered over the window that holds anchorView, so the anchor must be attached to a
     * window when this is called.
     */
    public void show() {
		if (popupWindow!=null) {
			popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
    }

}
