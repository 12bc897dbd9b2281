/*
 * ListView that drops setSelectionFromTop calls made within 300ms of its own height change,
 * recording change times in the shared SelectionTimes fields; selectFromTop goes around this
 * check.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elnoren.mobile.app.SelectionTimes;

public class CreateNoticeListView extends ListView {
    public CreateNoticeListView(Context context) {
        super(context);
    }

    public CreateNoticeListView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }


    @Override
    public void setSelectionFromTop(int position, int y) {
        // 尺寸变化后300ms内的调用不做处理.
        if (System.currentTimeMillis() - SelectionTimes.expandTime > 300L && System.currentTimeMillis() - SelectionTimes.shrinkTime > 300L) {
            super.setSelectionFromTop(position, y);
        }
        SelectionTimes.expandTime = 0;
        SelectionTimes.shrinkTime = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Equal height counts as a shrink; the first layout, with oldh of 0, counts as an expand.
        if (h > oldh) {
            SelectionTimes.expandTime = System.currentTimeMillis();
        } else {
            SelectionTimes.shrinkTime = System.currentTimeMillis();
        }

    }
}
