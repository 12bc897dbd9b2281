/*
 * Flow layout showing the chosen receivers as chips, followed by a ReceiverInputView for typing
 * more. The children keep a fixed order: one chip per entry of selPersonInfo's SelDataInfo, then
 * the clear-all chip once there are 10 or more entries and changes are allowed, and the input view
 * last. Every change to the selection goes through selPersonInfo and then refreshItems, which
 * rebuilds the chips and calls ItemListener.onItemsChanged. Chips can be tapped to select, removed
 * with the delete key at the start of the input, cleared all at once, or reordered by a long-press
 * drag. setSelPersonInfo must be called before refreshItems or any removal.
 */
package com.elnoren.mobile.notify.widget;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelDataInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.widget.WordWrapView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 接收人选择的流式布局.
 */
@NBSInstrumented
public class WordWrapViewReceiver extends WordWrapView implements AdapterView.OnItemClickListener {
    /**
     * Kept as the last child; refreshItems and the bound calculations rely on that position.
     */
    public ReceiverInputView inputView;
    private ItemListener itemListener;
    /**
     * When false, chips ignore taps, the input is hidden and the clear-all chip is not added.
     */
    private boolean canChange = true;
    private SelPersonInfo selPersonInfo;
    private View clearAllView;
    /**
     * True while the clear-all chip sits between the chips and the input; code that counts chips
     * subtracts 2 instead of 1 in that case.
     */
    private boolean limitReached = false;
    /**
     * Gates the long press that starts a drag reorder.
     */
    private boolean allowDrag = true;

    public WordWrapViewReceiver(Context context) {
        super(context);
        init();
    }

    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPaddingHor(0);
        setPaddingVertical(0);
        setTextMargin(0);

        inputView = new ReceiverInputView(getContext());
        inputView.setOnItemClickListener(this);
        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearVisibility(hasFocus);
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int curOffset = inputView.getSelectionEnd();
                    // Only a delete at the very start of the input removes a chip, so ordinary
                    // text deletion is untouched; the last entry, the chip nearest the cursor, is
                    // the one removed.
                    if (curOffset == 0) {
                        // 光标在edittext开头，可以删除item
                        SelDataInfo selItems = selPersonInfo.getSelDataInfo();
                        int count = selItems.size();
                        if (count > 0) {
                            SelReceiverInfo receiverInfo = selItems.get(count - 1);
                            Parcelable obj = receiverInfo.getObj();
                            selPersonInfo.removeItem(obj);
                            // Listeners hear only about people and classes; other entry types are
                            // removed without a callback.
                            if (itemListener != null) {
                                if (obj instanceof ContactPersonInfo) {
                                    itemListener.onPersonRemoved((ContactPersonInfo) obj);
                                } else if (obj instanceof Clazz) {
                                    itemListener.onClazzRemoved((Clazz) obj);
                                }
                            }
                            refreshItems();
                            inputView.requestFocus();
                        }
                    }
                }
                // Returning false lets the input still process the key itself.
                return false;
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(inputView, lp);
        // Built once and re-added by refreshItems whenever the limit is reached, since
        // refreshItems removes it along with the other chips.
        clearAllView = createClearAllView();
    }

    public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    /**
     * 是否允许修改接收人.
     */
    public void setCanChangeReceiver(boolean canChange) {
        this.canChange = canChange;
        // Only the false case changes views; passing true just sets the flag.
        if (!canChange) {
            inputView.setVisibility(GONE); // 不允许增加接收人, 键盘要消失.
            setFocusable(false);
            setClickable(false);
        }
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void refreshItems() {
        // Removes every child except the last, the input view, counting down so the indices of the
        // remaining children stay valid. Example: 12 chips, clear-all and input make 14 children,
        // so indices 12 down to 0 are removed.
        for (int i = getChildCount() - 2; i >= 0; i--) {
            removeViewAt(i);
        }
        // Typed search text is cleared on each rebuild.
        inputView.getText().clear();
        limitReached = false;
        int index = 0;
        for (; index < selPersonInfo.getSelDataInfo().size(); index++) {
            View itemView = createItemView(selPersonInfo.getSelDataInfo().get(index).getObj());
            addView(itemView, index);
        }
        // Example: 10 entries leave index at 10, so clear-all lands at child 10 just before the
        // input; with 9 it is left out and limitReached stays false.
        if (canChange && index >= 10) {
            // 条目达到10个时, 加入"一键清除".
            addView(clearAllView, index);
            // Shown only while the input has focus; updateClearVisibility keeps this in step
            // afterwards.
            clearAllView.setVisibility(inputView.hasFocus() ? VISIBLE : GONE);
            limitReached = true;
        }
        if (itemListener != null) {
            itemListener.onItemsChanged();
        }
    }

    /**
     * 输入区焦点变化时更新"一键清除"的可见性.
     */
    private void updateClearVisibility(boolean inputFocused) {
        // Without the limit the clear-all chip is not in the layout, so its visibility is left
        // alone.
        if (!limitReached) {
            return;
        }
        if (inputFocused) {
            clearAllView.setVisibility(VISIBLE);
        } else {
            clearAllView.setVisibility(GONE);
        }
    }

    private View createClearAllView() {
        final ReceiverItemView itemView = new ReceiverItemView(getContext());
        itemView.deleteView.setVisibility(GONE);
        itemView.nameView.setText("一键清除");
        itemView.nameView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        itemView.nameView.setBackgroundResource(R.drawable.bg_receiver_item_clear);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 移除所有条目.
                for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
                    Object item = selPersonInfo.getSelDataInfo().get(i).getObj();
                    if (item instanceof ContactPersonInfo) {
                        ContactPersonInfo person = (ContactPersonInfo) item;
                        if (itemListener != null) {
                            itemListener.onPersonRemoved(person);
                        }
                    } else if (item instanceof Clazz) {
                        Clazz clazz = (Clazz) item;
                        if (itemListener != null) {
                            itemListener.onClazzRemoved(clazz);
                        }
                    }
                }
                selPersonInfo.clear();
                refreshItems();
                inputView.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return itemView;
    }

    private View createItemView(final Parcelable item) {
        final ReceiverItemView itemView = new ReceiverItemView(getContext());
        itemView.deleteView.setVisibility(GONE);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (!canChange) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Counts only chip children, skipping clear-all and the input. Tapping a chip
                // selects it and deselects the rest, and tapping a selected chip again deselects
                // it.
                ViewGroup parent = (ViewGroup) itemView.getParent();
                int childCount = limitReached ? parent.getChildCount() - 2 : parent.getChildCount() - 1;
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    if (child instanceof ReceiverItemView) {
                        ReceiverItemView childItem = (ReceiverItemView) child;
                        if (childItem == itemView && !childItem.isSelected()) {
                            childItem.setSelected(true);
                        } else {
                            childItem.setSelected(false);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        itemView.setOnLongClickListener(itemLongClickListener);
        // The label depends on the entry's type; a type not listed here leaves the name unset.
        if (item instanceof Group) {
            Group group = (Group) item;
            itemView.nameView.setText(group.getName());
        } else if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            itemView.nameView.setText(person.getShowName(getContext()));
        } else if (item instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) item;
            itemView.nameView.setText(dept.getName());
        } else if (item instanceof Clazz) {
            Clazz clazz = (Clazz) item;
            itemView.nameView.setText(clazz.name);
        } else if (item instanceof AttChatGroup) {
            AttChatGroup chatGroup = (AttChatGroup) item;
            itemView.nameView.setText(chatGroup.getGroupName());
        }
        itemView.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Same removal path as the delete key: update selPersonInfo, notify for people and
                // classes, then rebuild.
                selPersonInfo.removeItem(item);
                if (item instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) item;
                    if (itemListener != null) {
                        itemListener.onPersonRemoved(person);
                    }
                } else if (item instanceof Clazz) {
                    Clazz clazz = (Clazz) item;
                    if (itemListener != null) {
                        itemListener.onClazzRemoved(clazz);
                    }
                }
                refreshItems();
                inputView.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return itemView;
    }

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (!allowDrag) {
                return false;
            }
            // 清空所有item的选中状态.
            int childCount = limitReached ? getChildCount() - 2 : getChildCount() - 1;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof ReceiverItemView) {
                    ((ReceiverItemView) child).setSelected(false);
                }
            }
            // The drag listener is attached for the length of one drag and removed on
            // ACTION_DRAG_ENDED; the dragged chip travels as the drag's local state.
            setOnDragListener(dragListener);
            // Empty clip data: the reorder uses only the local-state view, not the clip content.
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
            return true;
        }
    };

    private View.OnDragListener dragListener = new View.OnDragListener() {
        Rect[] itemBounds; // 流式布局中所有的item的边界.
        int targetIndex = -1; // 拖动的目标index, 也就是滑向哪个item(的index).

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            final ReceiverItemView draggingItem = (ReceiverItemView) dragEvent.getLocalState();
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    targetIndex = -1;
                    // Bounds are taken once at the start, before the chip is hidden; INVISIBLE
                    // keeps its space, so the bounds stay valid during the drag.
                    computeBounds();
                    draggingItem.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    if (itemBounds != null) {
                        // Drag coordinates are relative to this layout, the view the listener is
                        // attached to, which matches the child bounds.
                        targetIndex = indexAt(dragEvent.getX(), dragEvent.getY());
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving the layout cancels the target, so releasing outside leaves the order
                    // unchanged.
                    targetIndex = -1;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Moves the entry from the chip's index to the target in SelDataInfo and then
                    // rebuilds, since chip index equals entry index. Example: with A B C D,
                    // dragging A onto C removes index 0 to give B C D, then inserts at 2 to give B
                    // C A D. Dragging A onto D targets 3, which after the removal equals the size,
                    // so A is appended: B C D A.
                    int startIndex = indexOfChild(draggingItem);
                    if (targetIndex >= 0 && startIndex >= 0 && targetIndex != startIndex) {
                        SelDataInfo selItems = selPersonInfo.getSelDataInfo();
                        if (startIndex < selItems.size() && targetIndex < selItems.size()) {
                            SelReceiverInfo dragged = selItems.remove(startIndex);
                            if (targetIndex < selItems.size()) {
                                selItems.add(targetIndex, dragged);
                            } else {
                                selItems.add(dragged);
                            }
                            refreshItems();
                        }
                    }
                    // If the order changed, the rebuild has already removed this chip; restoring
                    // visibility matters when it did not change.
                    draggingItem.setVisibility(View.VISIBLE);
                    setOnDragListener(null);
                    break;
            }
            // Returning true for every event keeps this view receiving the rest of the drag.
            return true;
        }

        /**
         * 找出pt位于哪个item上, 返回这个item的索引.
         *
         * @return 如果pt不在任何item上, 返回-1.
         */
        private int indexAt(float x, float y) {
            // Linear scan over the chip bounds; returns -1 when the point is over clear-all, the
            // input or a gap.
            for (int i = 0; i < itemBounds.length; i++) {
                if (itemBounds[i].contains((int)x, (int)y)) {
                    return i;
                }
            }
            return -1;
        }

        private void computeBounds() {
            // Covers only chip children, which sit at the start of the child list.
            itemBounds = new Rect[limitReached ? getChildCount() - 2 : getChildCount() - 1];
            for (int i = 0; i < itemBounds.length; i++) {
                View child = getChildAt(i);
                itemBounds[i] = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, i, this);
        Object item = adapterView.getItemAtPosition(i);
        // Entries picked from the input's suggestion list are added to the selection and shown at
        // once.
        selPersonInfo.addItem(item);
        refreshItems();
        inputView.requestFocus(); // 继续输入文字.
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Callbacks for the host: onItemsChanged after each rebuild, and removal calls for people and
     * classes only.
     */
    public interface ItemListener {
        public void onItemsChanged();

        public void onPersonRemoved(ContactPersonInfo person);

        public void onClazzRemoved(Clazz clazz);
    }
}
