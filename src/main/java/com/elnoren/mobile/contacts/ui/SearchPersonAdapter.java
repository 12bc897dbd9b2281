/*
 * Feeds a search-results list. getView reuses or inflates the forsearch row layout and passes the
 * editable flag to the row. It derives a state from a ContactStateResolver by puid or from
 * ContactStatusManager by uid, binds the person, then sets up either select-mode check boxes or
 * the action button and icon. bindActions then sets texts, colours and click handlers, and may
 * hide the button again depending on the state and the current keyword. Taps on the button or icon
 * reach OnPersonActionListener. Setters only store values, so the caller redraws the list.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactStatusManager;
import com.elnoren.mobile.contacts.state.ContactStateResolver;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.image.loader.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class SearchPersonAdapter extends BaseAdapter {
    protected Context context;
    protected List<ContactPersonInfo> persons;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected String uid;
    private int mode;
    /**
     * Matched by uid in isChecked and by puid in isPersonInList; setCheckedPersons keeps the
     * caller's list reference.
     */
    private ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();
    protected boolean selectMode = false;
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    protected ContactStatusManager contactManager;
    protected String keyword;
    protected OnPersonActionListener listener;
    private ContactStateResolver stateResolver;
    /**
     * Passed to every row in getView before binding, so recycled rows pick up the current value.
     */
    private boolean editable;

    /**
     * True when some entry has the same non-empty uid as person; null entries and empty uids on
     * either side are skipped, so a person without a uid never matches.
     */
    protected boolean isChecked(ContactPersonInfo person) {
        if (person == null || checkedPersons == null) {
            return false;
        }
        for (ContactPersonInfo contact : checkedPersons) {
            if (contact == null
                    || TextUtils.isEmpty(contact.getUid())
                    || TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            if (contact.getUid().equals(person.getUid())) {
                return true;
            }
        }
        return false;
    }

    public SearchPersonAdapter(Context context, List<ContactPersonInfo> persons) {
        this.context = context;
        contactManager = ContactStatusManager.getInstance(context);
        this.persons = persons;
        // Read once at construction; getView hides the button and icon on the row whose uid equals
        // it.
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }


    public void setStateResolver(ContactStateResolver stateResolver) {
        this.stateResolver = stateResolver;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(OnPersonActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setCheckedPersons(ArrayList<ContactPersonInfo> checkedPersons) {
        this.checkedPersons = checkedPersons;
    }

    public List<ContactPersonInfo> getPersons() {
        return persons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getPerson is never asked for a row.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return getPerson(position);
    }

    public ContactPersonInfo getPerson(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when setPersons changes the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the last person's state, so editable, check state, visibility and
        // listeners are all set again below; the layout root must be a FriendItemView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.activity_myfriends_item_forsearch, null);
        }
        FriendItemView itemView = (FriendItemView) convertView;
        itemView.setEditable(editable);
        final ContactPersonInfo person = getPerson(position);
        int status = 0;
        // With a resolver, the state is looked up by puid; without one, relation 1 maps to 2,
        // relation 2 maps to 3, and anything else stays 0.
        if (stateResolver != null) {
            status = stateResolver.getState(person.getPuid());
        } else {
            // map the stored friend relation to the button state
            int relation = contactManager.getFriendState(person.getUid());
            if (relation == 1) {
                status = 2;
            } else if (relation == 2) {
                status = 3;
            }
        }

        boolean isFriend = status == 2 || status == 3;
        itemView.bind(person, isFriend);

        if (selectMode) {
            itemView.checkBox.setVisibility(View.VISIBLE);
            itemView.actionButton.setVisibility(View.GONE);
            itemView.actionIcon.setVisibility(View.GONE);

            // The uid match sets the box; the puid checks below may check it and pick the drawable.
            itemView.checkBox.setChecked(isChecked(person));
            // checkedPersons is tested before selectedPersons, so a puid in both lists gets
            // group_member_checked.
            if (isPersonInList(person.getPuid(), 0)) {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else if (isPersonInList(person.getPuid(), 1)) {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                // The box keeps what isChecked set, so a uid match with no puid match stays
                // checked while drawing state_unchecked.
                itemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
            itemView.checkBox.setVisibility(View.GONE);
            itemView.actionButton.setVisibility(View.VISIBLE);
            // The icon shows only while no keyword is set; for example, keyword "an" hides it on
            // every row.
            if (TextUtils.isEmpty(keyword)) {
                itemView.actionIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.actionIcon.setVisibility(View.GONE);
            }
            // On the user's own row, or in hide mode, both the button and the icon are dropped.
            if (uid.equals(person.getUid()) || mode == Constants.MODE_HIDE_ADD_FRIEND) {// 自己不用加自己为好友
                itemView.actionButton.setVisibility(View.GONE);
                itemView.actionIcon.setVisibility(View.GONE);
            }
        }

        final int buttonState = status;
        bindActions(itemView, person, buttonState);
        // The row listener only reports to the NBS instrumentation; a row tap raises no adapter
        // callback.
        itemView.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * States 2 and 3 get gray styling and callbacks with askForAdding false; all other states get
     * blue styling with true. This method can hide the button but never shows it, so getView's
     * visibility stands unless it is hidden here.
     */
    private void bindActions(FriendItemView itemView,
                             final ContactPersonInfo person, int state) {
        if (state == 2 || state == 3) {
            if (state == 2) {
                itemView.actionButton.setText(context
                        .getString(R.string.pcenter_message_addfirend_Added));
                // State 2 hides the button after setting its text, whatever the keyword.
                itemView.actionButton.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(keyword) && state == 3) {
                // For example, state 3 with keyword "li" hides the button, while state 3 with an
                // empty keyword keeps it, showing persioninfo_added_friend.
                itemView.actionButton.setVisibility(View.GONE);
            } else {
                itemView.actionButton.setText(R.string.persioninfo_added_friend);
            }
            itemView.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onPersonAction(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The icon keeps its own listener even where the button was hidden above, so outside
            // select mode, with an empty keyword, a friend row can still report through the icon.
            itemView.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onPersonAction(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemView.actionButton
                    .setBackgroundResource(R.drawable.gray_btn_attachment);
            itemView.actionButton.setTextColor(context.getResources().getColor(
                    R.color.account_gray));
        } else {
            itemView.actionButton.setText(context
                    .getString(R.string.pcenter_message_addfirend_addFriend));
            itemView.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onPersonAction(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemView.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onPersonAction(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemView.actionButton.setBackgroundResource(R.drawable.blue_btn_attachment);
            itemView.actionButton.setTextColor(context.getResources().getColor(
                    R.color.normal_blue));
        }
        // Only state 1 shows statusView; it is set both ways because rows are recycled.
        if (state == 1) {
            itemView.statusView.setVisibility(View.VISIBLE);
        } else {
            itemView.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * A personState of 0 searches checkedPersons and any other value searches selectedPersons; an
     * empty puid or a null list gives false, and matching is exact on puid.
     */
    protected boolean isPersonInList(String puid, int personState) {
        if (personState == 0) {
            if (TextUtils.isEmpty(puid) || checkedPersons == null) {
                return false;
            }
            for (ContactPersonInfo person : checkedPersons) {
                if (puid.equals(person.getPuid())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(puid) || selectedPersons == null) {
                return false;
            }
            for (ContactPersonInfo person : selectedPersons) {
                if (puid.equals(person.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * askForAdding is true only for rows whose state is neither 2 nor 3.
     */
    public interface OnPersonActionListener {
        void onPersonAction(ContactPersonInfo person, boolean askForAdding);
    }
}
