/*
 * A 72dp square popup holding one ImageView. setImagePath stores the path, and a tap on the image
 * reports that path to the listener, when one is set, and then dismisses the popup.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 最近一张照片的小弹窗；点它把图片路径交给监听者。
 */
public class RecentPicturePopup extends PopupWindow {
    /**
     * Public so the caller loads the picture into it; the popup itself only keeps the path.
     */
    public ImageView imageView;
    private String imagePath;
    private PictureSelectListener pictureSelectListener;

    public interface PictureSelectListener {
        void onPictureSelected(String path);
    }

    public RecentPicturePopup(Context context) {
        super(context);
        imageView = new ImageView(context);
        // Example: at density 2.0 each side is 144 pixels; the cast drops any fraction.
        int size = (int) (context.getResources().getDisplayMetrics().density * 72);
        setContentView(imageView);
        setWidth(size);
        setHeight(size);
        setOutsideTouchable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureSelectListener != null) {
                    // The path reported is null if setImagePath was never called.
                    pictureSelectListener.onPictureSelected(imagePath);
                }
                dismiss();
            }
        });
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPictureSelectListener(PictureSelectListener listener) {
        this.pictureSelectListener = listener;
    }
}
