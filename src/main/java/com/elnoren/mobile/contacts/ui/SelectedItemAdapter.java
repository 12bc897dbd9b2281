/*
 * Shows each entry of the shared SelPersonInfo selection as a name chip for a contact or a group,
 * and reports a tapped chip's object to one listener. The adapter reads the selection live on
 * every bind and count and never copies it, so after the selection changes the owner has to notify
 * the adapter. Taking an entry out after a tap is left to the listener; this class only reports
 * the tap.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Group;

/**
 * The strip of chosen receivers; tapping one removes it from the choice.
 */
public class SelectedItemAdapter extends RecyclerView.Adapter<SelectedItemAdapter.Holder> {

    public interface OnItemRemoveListener {
        void onItemRemoved(Object obj);
    }

    /**
     * Holder is its own click listener. Its item and listener are filled in at bind time, so a
     * recycled holder always reports the object it currently shows.
     */
    static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        Object item;
        OnItemRemoveListener listener;

        Holder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemRemoved(item);
            }
        }
    }

    private final Context context;
    private final SelPersonInfo selected;
    /**
     * Copied into each holder when it is bound, so a listener set later reaches only rows bound
     * after that.
     */
    private OnItemRemoveListener listener;

    public SelectedItemAdapter(Context context, SelPersonInfo selected) {
        this.context = context;
        this.selected = selected;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_selected_person, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes the same list that getItemCount measures, so the rows keep the
        // selection's order.
        Object item = selected.getSelDataInfo().get(position).getObj();
        holder.item = item;
        holder.listener = listener;
        if (item instanceof ContactPersonInfo) {
            holder.nameView.setText(((ContactPersonInfo) item).getName());
        } else if (item instanceof Group) {
            holder.nameView.setText(((Group) item).getName());
        }
    }

    @Override
    public int getItemCount() {
        return selected.getSelDataInfo().size();
    }
}
