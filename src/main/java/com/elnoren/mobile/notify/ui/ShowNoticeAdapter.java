/*
 * Detail-list adapter laid out as three bands. First come the entries of notice.getReply(), drawn
 * as NoticeReplyItemView by createNoticeView. Next is one sort-bar row, and after it the base
 * adapter's items. For example, with 2 notice replies and 3 base items, getCount is 6: positions 0
 * and 1 are notice replies, 2 is the sort bar, and getItem maps positions 3 to 5 to base items 0
 * to 2. The sort bar built in getView is kept in sortBar, so setData and the visibility setters
 * can update it in place. setData and setReplyOrder must be called before the list draws, because
 * getCount reads notice and the sort-bar row reads replyOrder.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBodyView;
import com.elnoren.mobile.notify.widget.NoticeReplyItemView;
import com.elnoren.mobile.notify.widget.NoticeSortBarView;

import java.util.List;

public class ShowNoticeAdapter extends NoticeDetailBaseAdapter {

    public enum ItemType {
        TYPE_NOTICE, TYPE_SORT_BAR, TYPE_REPLY
    }

    /**
     * Holds the sort bar created in getView; it stays null until that row is first drawn.
     */
    protected NoticeSortBarView sortBar; // 排序条
    /**
     * Kept here so a newly created bar starts with the latest value from setLoadAllVisibility.
     */
    protected int loadAllVisibility = View.GONE; // 全部加载按钮可见性
    protected TopicReplyOrder replyOrder;
    protected NoticeBodyView.NoticeBodyListener noticeBodyListener;

    public ShowNoticeAdapter(Context context, List<TopicReply> reply,
                             OperationAuth auth) {
        super(context, reply, auth);
    }

    @Override
    public void setData(NoticeInfo notice) {
        // The base class stores the notice; the existing sort bar is refreshed here so it does not
        // keep showing the old one.
        super.setData(notice);
        if (sortBar != null) {
            sortBar.setData(notice);
        }
    }

    public void setReplyOrder(TopicReplyOrder replyOrder) {
        this.replyOrder = replyOrder;
    }

    @Override
    public int getCount() {
        // The +1 is the sort-bar row. A null reply list counts as zero, so the count is never
        // below 1 plus the base count.
        int size = (null == notice.getReply() ? 0 : notice.getReply().size()) +1;
        return size + super.getCount();
    }

    @Override
    public Object getItem(int position) {
        int size = null == notice.getReply() ? 0 : notice.getReply().size();
        if (position < size) {
            return notice.getReply().get(position);
        } else if (position == size) {
            // An empty string stands for the sort-bar row, which has no data item.
            return "";
        } else {
            // Shifts past the notice replies and the sort bar; for example, with size 2, position
            // 3 maps to base position 0.
            return super.getItem(position - size - 1);
        }
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        int size = null == notice.getReply() ? 0 : notice.getReply().size();

        if (position < size) {
            // TYPE_NOTICE marks the notice-reply rows at the top, while TYPE_REPLY marks the base
            // adapter's rows.
            return ItemType.TYPE_NOTICE.ordinal();
        } else if (position == size) {
            return ItemType.TYPE_SORT_BAR.ordinal();
        } else {
            return ItemType.TYPE_REPLY.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View itemView = null;
        if (type == ItemType.TYPE_NOTICE.ordinal()) {
            itemView = createNoticeView(position, convertView);
        } else if (type == ItemType.TYPE_SORT_BAR.ordinal()) {
            // 排序条
            if (convertView == null) {
                NoticeSortBarView view = new NoticeSortBarView(
                        parent.getContext());
                // The new bar is cached before it is configured, so sortBar is never null in the
                // lines below.
                sortBar = view;
                itemView = view;
            } else {
                itemView = convertView;
            }
            sortBar.setData(notice);
            // Dereferences replyOrder, so setReplyOrder must already have been called.
            sortBar.setReplyOrder(replyOrder.getOrders());
            sortBar.setNoticeBodyListener(noticeBodyListener);
            sortBar.setLoadAllVisibility(loadAllVisibility);
            // The order toggle shows only when the base adapter has more than one item. Otherwise
            // the praise-user row shows when praise_count is above zero.
            if (super.getCount() > 1) {
                sortBar.setReplyOrderEnable(true);
                sortBar.setReplyOrderVisiable(View.VISIBLE);
            } else {
                sortBar.setReplyOrderVisiable(View.GONE);
                //没有评论，显示点赞
                if (notice.getPraise_count() > 0) {
                    sortBar.setmRlPraiseUserVisibility(View.VISIBLE);
                } else {
                    sortBar.setmRlPraiseUserVisibility(View.GONE);
                }

            }
            //审核页面，不显示点赞，留言等操作栏
            if (notice.getSourceType() == 4000 || notice.getSourceType() == 4001
                    || notice.getSourceType() == 4002) {
                sortBar.setVisibility(View.GONE);
            }
        } else if (type == ItemType.TYPE_REPLY.ordinal()) {
            // Base rows are drawn entirely by the base adapter's getView.
            itemView = super.getView(position, convertView, parent);
        }
        return itemView;
    }

    public NoticeBodyView.NoticeBodyListener getNoticeBodyListener() {
        return noticeBodyListener;
    }

    public void setNoticeBodyListener(
            NoticeBodyView.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }

    /**
     * Does nothing before the sort bar exists, and the value is not stored for a later bar.
     */
    public void setPraisePanelVisible(int visible) {
        if (sortBar != null) {
            sortBar.setPraisePanelVisiable(visible);
        }
    }

    /**
     * Not stored either; the next getView of the sort-bar row resets this from the base item
     * count.
     */
    public void setReplyOrderVisible(int visible) {
        if (sortBar != null) {
            sortBar.setReplyOrderVisiable(visible);
        }
    }

    public void setLoadAllVisibility(int loadAllVisibility) {
        // Stored first, so a bar created later picks it up in getView, then applied to the current
        // bar if there is one.
        this.loadAllVisibility = loadAllVisibility;
        if (sortBar != null) {
            sortBar.setLoadAllVisibility(loadAllVisibility);
        }
    }

    protected View createNoticeView(int position, View convertView) {
        // A recycled view is cast without a check, relying on view-type recycling to return only
        // NoticeReplyItemView here.
        NoticeReplyItemView itemView = (convertView == null) ? new NoticeReplyItemView(
                context) : (NoticeReplyItemView) convertView;

        // The cast requires getReply() to hold NoticeInfo elements. A null entry leaves the
        // recycled view's old content in place.
        NoticeInfo ntcReply = (NoticeInfo) getItem(position);
        if (null != ntcReply) {
            itemView.setData(ntcReply);
        }
        return itemView;
    }
}
