/*
 * ImageView for avatars. setImage always shows the fixed placeholder and keeps the URL as the
 * view's tag.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * A group's or person's picture; a picture from a URL shows as the placeholder here.
 */
public class GroupAvatar extends ImageView {
    private int mode;

    public GroupAvatar(Context context) {
        super(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setImage(String url) {
        setImageResource(R.drawable.tz);
        // The tag holds the last URL given, so code holding the view can read it back with getTag.
        setTag(url);
    }
}
