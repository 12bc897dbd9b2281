/*
 * A list row for a person, inflated from XML. Its child views are looked up once in
 * onFinishInflate, and the public ones are handed to whatever adapter fills the row. bind sets the
 * name and avatar, and setEditable only enables or disables the check box.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.fanzhou.util.NetworkUtil;

/**
 * One person row: check box, avatar, name, pending mark, add-friend button and action icon.
 */
public class FriendItemView extends LinearLayout {
    public CheckBox checkBox;
    public TextView actionButton;
    public View actionIcon;
    public View statusView;
    public View itemLayout;
    private ImageView avatarView;
    private TextView nameView;

    /**
     * Only the XML-inflation constructor exists, so the view has to come from a layout that holds
     * the ids looked up below.
     */
    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run after the children are inflated; before that every field is null.
        checkBox = (CheckBox) findViewById(R.id.cbSelect);
        actionButton = (TextView) findViewById(R.id.btnAction);
        actionIcon = findViewById(R.id.ivAction);
        statusView = findViewById(R.id.tvStatus);
        itemLayout = findViewById(R.id.llItem);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        nameView = (TextView) findViewById(R.id.tvName);
    }

    public void bind(ContactPersonInfo person, boolean isFriend) {
        nameView.setText(person.getName());
        // The avatar is loaded from the person's picture URL through NetworkUtil, with
        // ic_resource_default passed as the default drawable.
        NetworkUtil.loadImage(getContext(), person.getPic(), avatarView, R.drawable.ic_resource_default);
    }

    public void setEditable(boolean editable) {
        // Only the enabled state changes; the box's visibility and checked state stay as they are.
        checkBox.setEnabled(editable);
    }
}
