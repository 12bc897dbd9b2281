/*
 * Wraps a subclass's content list between a list of header views and a list of footer views.
 * Adapter positions run headers first, then content, then footers. Each added view gets a negative
 * view type that encodes its index, so onCreateViewHolder can find the view again and
 * onBindViewHolder can tell added holders from content holders. Subclasses supply content views,
 * binding and the item count in content positions, which start at 0.
 */
package com.elnoren.mobile.fanya;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with added header views above its content and footer views below it.
 * Subclasses work in content positions; added views get view types of their own.
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets type -1000 - i and footer i gets -2000 - i, so content view types must stay
     * above -1000 or they are read as added views.
     */
    private static final int TYPE_HEADER_BASE = -1000;
    private static final int TYPE_FOOTER_BASE = -2000;

    public interface OnBindAddedViewListener {
        void onBindAddedView(View addedView);
    }

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private OnBindAddedViewListener onBindAddedViewListener;

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentItemCount();

    public int getContentItemViewType(int position) {
        return 0;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public void setOnBindAddedViewListener(OnBindAddedViewListener listener) {
        onBindAddedViewListener = listener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getContentItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 5 content items, position 8 gives content 6, which is past the 5
        // items, so it is footer index 1 with type -2001.
        if (position < headers.size()) {
            return TYPE_HEADER_BASE - position;
        }
        int content = position - headers.size();
        if (content < getContentItemCount()) {
            return getContentItemViewType(content);
        }
        return TYPE_FOOTER_BASE - (content - getContentItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -1001 lies in (-2000, -1000], so it is header index 1 and maps back to
        // headers.get(1).
        if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_FOOTER_BASE) {
            return new AddedViewHolder(headers.get(TYPE_HEADER_BASE - viewType));
        }
        if (viewType <= TYPE_FOOTER_BASE) {
            return new AddedViewHolder(footers.get(TYPE_FOOTER_BASE - viewType));
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddedViewHolder) {
            if (onBindAddedViewListener != null) {
                onBindAddedViewListener.onBindAddedView(holder.itemView);
            }
            return;
        }
        onBindContentViewHolder(holder, position - headers.size());
    }

    private static class AddedViewHolder extends RecyclerView.ViewHolder {
        AddedViewHolder(View itemView) {
            super(itemView);
            // Added views are stretched to full width at their own height, and this replaces any
            // layout params they had.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
