// Stand-in for the DragSortListView library (com.mobeta.android.dslv), which is not served here:
// a ListView whose rows can be dragged to a new place when dragging is enabled. A long press
// picks a row up; lifting the finger over another row tells the DropListener the two positions
// (adapter positions, headers not counted).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!dragEnabled || position < getHeaderViewsCount()) {
                    return false;
                }
                dragFrom = position - getHeaderViewsCount();
                // Only the pressed state marks the picked row: no floating copy follows the finger
                // and other rows do not shift, as they do in the library.
                view.setPressed(true);
                return true;
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                int to = position - getHeaderViewsCount();
                if (action == MotionEvent.ACTION_UP && position != INVALID_POSITION && to >= 0
                        && dropListener != null) {
                    dropListener.drop(from, to);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Drops the row at adapter position {@code from} at {@code to}, as a finished drag does. */
    public void drop(int from, int to) {
        if (dropListener != null && from != to) {
            dropListener.drop(from, to);
        }
    }
}
