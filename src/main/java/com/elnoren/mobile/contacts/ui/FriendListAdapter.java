/*
 * Feeds a ListView with friend rows. getView reuses or inflates a FriendItemView and works out an
 * integer state for the person. It binds the person, then shows either a check box in select mode
 * or the action button and icon. bindActions then sets the button text, colours and click handlers
 * from that state. The state comes from an optional ContactStateResolver keyed by puid, or
 * otherwise from ContactStatusManager keyed by uid. Taps go to OnPersonActionListener. Setters
 * only store values, so the caller must redraw the list after changing them.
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
import com.fanzhou.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    protected Context context;
    protected List<ContactPersonInfo> persons;
    protected String uid;
    private int mode;
    /**
     * Entries here are matched by puid for the group_member_checked look; setCheckedPersons keeps
     * the caller's list reference, so later edits to that list show on the next redraw.
     */
    private ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<ContactPersonInfo>();
    protected boolean selectMode = false;
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    protected ContactStatusManager contactManager;
    protected String keyword;
    protected OnPersonActionListener listener;
    private ContactStateResolver stateResolver;

    public FriendListAdapter(Context context, List<ContactPersonInfo> persons) {
        this.context = context;
        contactManager = ContactStatusManager.getInstance(context);
        this.persons = persons;
        // The signed-in user's uid is read once, here; getView compares every row against it to
        // hide the add button on the user's own row.
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    public void setStateResolver(ContactStateResolver stateResolver) {
        this.stateResolver = stateResolver;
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

    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public List<ContactPersonInfo> getPersons() {
        return persons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getPerson for a row.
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
        // Ids are positions, so they shift whenever setPersons or edits to the list move rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows still carry the previous person's check state, text, colours and
        // listeners, so the code below sets each of them again; the layout root must be a
        // FriendItemView for the cast to hold.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item,
                    null);
        }
        FriendItemView itemView = (FriendItemView) convertView;
        final ContactPersonInfo person = getPerson(position);
        int status = 0;
        // With a resolver, the state is looked up by puid; without one, stored relation 1 becomes
        // state 2, relation 2 becomes state 3, and any other value leaves 0.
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

        // States 2 and 3 both count as friends; states 0 and 1 do not.
        boolean isFriend = status == 2 || status == 3;
        itemView.bind(person, isFriend);

        if (selectMode) {
            itemView.checkBox.setVisibility(View.VISIBLE);
            itemView.actionButton.setVisibility(View.GONE);
            itemView.actionIcon.setVisibility(View.GONE);

            // Selected persons are checked before checked persons, so membership in both shows the
            // selected drawable.
            if (isPersonInList(person.getPuid(), 1)) {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isPersonInList(person.getPuid(), 0)) {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else {
                // For example, a puid found only in checkedPersons is shown checked with
                // group_member_checked, and a puid in neither list is shown unchecked with
                // state_unchecked.
                itemView.checkBox.setChecked(false);
                itemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
            itemView.checkBox.setVisibility(View.GONE);
            itemView.actionButton.setVisibility(View.VISIBLE);
            itemView.actionIcon.setVisibility(View.VISIBLE);
            // Hiding the button here is final for this row, because bindActions below changes only
            // its text, colours and listeners, never its visibility.
            if (uid.equals(person.getUid()) || mode == Constants.MODE_HIDE_ADD_FRIEND) {// 自己不用加自己为好友
                itemView.actionButton.setVisibility(View.GONE);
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
     * State 2 shows the Added text and state 3 shows persioninfo_added_friend, both in gray with
     * askForAdding false. Any other state shows the add-friend text in blue with askForAdding
     * true. The button and the icon always get the same callback.
     */
    private void bindActions(FriendItemView itemView,
                             final ContactPersonInfo person, int state) {
        boolean isFriend = state == 2 || state == 3;
        if (isFriend) {
            if (state == 2) {
                itemView.actionButton.setText(context
                        .getString(R.string.pcenter_message_addfirend_Added));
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
                    .setBackgroundResource(R.drawable.gray_btn_border_5);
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
            itemView.actionButton.setBackgroundResource(R.drawable.blue_btn_border_5);
            itemView.actionButton.setTextColor(context.getResources().getColor(
                    R.color.normal_blue));
        }
        // Visibility is set both ways because a recycled row may come from a person whose
        // statusView was shown; only state 1 shows it.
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
     * True when any entry in checkedPersons shares either the uid or the puid with person,
     * compared through StringUtil.isEqual.
     */
    protected boolean isChecked(ContactPersonInfo person) {
        for (ContactPersonInfo one : checkedPersons) {
            if (StringUtil.isEqual(one.getUid(), person.getUid())
                    || StringUtil.isEqual(one.getPuid(), person.getPuid())) {
                return true;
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
