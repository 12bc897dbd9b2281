/*
 * A contact row built from XML. onFinishInflate looks up its children, bindPerson fills in the
 * name and department, and setCheckable shows or hides the selection box.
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

/**
 * A contact row: icon, name, tag, an extra line and an action; optionally a check box.
 */
public class PersonItemView extends LinearLayout {
    public ImageView iconView;
    public TextView nameView;
    public View tagView;
    public View extraView;
    public View actionView;
    private CheckBox checkBox;

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        tagView = findViewById(R.id.tvTag);
        extraView = findViewById(R.id.tvExtra);
        actionView = findViewById(R.id.tvAction);
        // The check box stays private and is reached only through setCheckable.
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    public void bindPerson(ContactPersonInfo person, int mode) {
        // extraView is cast to TextView on the next line, so tvExtra in the layout has to be a
        // TextView or binding throws ClassCastException.
        nameView.setText(person.getName());
        ((TextView) extraView).setText(person.getDept());
    }

    public void setCheckable(boolean checkable, boolean checked) {
        // GONE rather than INVISIBLE, so an uncheckable row gives the box's space to the other
        // views. The checked state is set even while the box is hidden.
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
        checkBox.setChecked(checked);
    }
}
