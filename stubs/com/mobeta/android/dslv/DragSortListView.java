// Stand-in for the DragSortListView library (com.mobeta.android.dslv), which no registry serves
// here: a ListView whose drag-and-drop reordering reports to a DropListener. A long press on a
// row starts a drag; lifting the finger over another row drops it there. Positions given to the
// listener are those of the adapter, header views left out.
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

    private boolean dragEnabled;
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!dragEnabled || position < getHeaderViewsCount()) {
                    return false;
                }
                dragFrom = position;
                return true;
            }
        });
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /** Drops the row at adapter position {@code from} at {@code to}, as a finished drag does. */
    public void drop(int from, int to) {
        if (dropListener != null && from != to) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            if (to != INVALID_POSITION && to >= getHeaderViewsCount()) {
                drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
