/*
 * selectedItems holds the choice. refreshSelectedState copies its persons into checkedPersons, the
 * one list both adapters mark their rows from, and updates the strip and the OK count. onCreate
 * seeds the choice from the intent, registers for contact events and loads the friends. Typing
 * starts a search task, and clearing the text returns to the friend adapter. Both tasks hold the
 * activity weakly and hand their result back on the main thread, and OK returns a copy of
 * checkedPersons.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.data.ContactDataManager;
import com.elnoren.mobile.contacts.event.ContactPersonChangeEvent;
import com.elnoren.mobile.contacts.widget.PersonListView;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The person picker: the user's friends with check boxes, a search over all people (with their
 * friend state and an add-friend button), and the strip of chosen people, where a tap removes
 * one. Extra and result "selectedItems": the chosen ContactPersonInfo list.
 * <p>
 * Written with no anonymous classes: SelectedItemRemoveListener names the strip's remove listener.
 */
public class SelPersonActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        TextWatcher, View.OnClickListener, FriendListAdapter.OnPersonActionListener,
        SearchPersonAdapter.OnPersonActionListener {
    public static final String EXTRA_SELECTED = "selectedItems";

    /**
     * The one record of the choice; checkedPersons and the strip are rebuilt from it.
     */
    SelPersonInfo selectedItems = new SelPersonInfo();
    PersonListView personList;
    /**
     * The same instance is handed to both adapters, so it is cleared and refilled in place; a new
     * list would leave the adapters marking from the old one.
     */
    private final ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();
    private FriendListAdapter friendAdapter;
    private SearchPersonAdapter searchAdapter;
    private SelectedItemAdapter selectedAdapter;
    private EditText searchView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_person);
        personList = (PersonListView) findViewById(R.id.lvPerson);
        searchView = (EditText) findViewById(R.id.etSearch);
        okButton = (Button) findViewById(R.id.btnOk);
        RecyclerView selectedView = (RecyclerView) findViewById(R.id.rvSelected);

        // Absent when the picker starts with nothing chosen.
        ArrayList<ContactPersonInfo> given = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        if (given != null) {
            for (ContactPersonInfo person : given) {
                selectedItems.addItem(person);
            }
        }
        friendAdapter = new FriendListAdapter(this, new ArrayList<ContactPersonInfo>());
        friendAdapter.setSelectMode(true);
        friendAdapter.setCheckedPersons(checkedPersons);
        searchAdapter = new SearchPersonAdapter(this, new ArrayList<ContactPersonInfo>());
        searchAdapter.setCheckedPersons(checkedPersons);
        searchAdapter.setEditable(true);
        searchAdapter.setListener(this);
        friendAdapter.setListener(this);
        personList.setAdapter(friendAdapter);
        personList.setOnItemClickListener(this);

        selectedAdapter = new SelectedItemAdapter(this, selectedItems);
        selectedAdapter.setOnItemRemoveListener(new SelectedItemRemoveListener(this));
        selectedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedView.setAdapter(selectedAdapter);

        searchView.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // Run before the first load, so the OK count and the marks already reflect the given
        // selection.
        refreshSelectedState();
        // A null keyword makes the task load the friends rather than search.
        new LoadTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Pairs the register in onCreate, so events stop once the activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The chosen people as the lists' check marks, and their count on the OK button.
     */
    void refreshSelectedState() {
        checkedPersons.clear();
        // Only person entries count; other kinds of receiver in the selection are skipped, so 2
        // persons and 1 department show a count of 2.
        for (SelReceiverInfo info : selectedItems.getSelDataInfo()) {
            if (info.getObj() instanceof ContactPersonInfo) {
                checkedPersons.add((ContactPersonInfo) info.getObj());
            }
        }
        selectedAdapter.notifyDataSetChanged();
        okButton.setText(getString(R.string.sel_person_ok, checkedPersons.size()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken from whichever adapter is shown, friends or search results, so a tap in either
        // toggles the same selection.
        ContactPersonInfo person = (ContactPersonInfo) parent.getAdapter().getItem(position);
        if (selectedItems.contains(person)) {
            selectedItems.removeItem(person);
        } else {
            selectedItems.addItem(person);
        }
        refreshSelectedState();
        personList.refresh();
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // A copy, holding only persons, in the order they were chosen.
        data.putParcelableArrayListExtra(EXTRA_SELECTED, new ArrayList<>(checkedPersons));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPersonAction(ContactPersonInfo person, boolean askForAdding) {
        // Only a request to add starts a task; other actions are ignored here.
        if (askForAdding) {
            new AddFriendTask(this, person).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactChanged(ContactPersonChangeEvent event) {
        personList.refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Whitespace alone counts as empty: the friend adapter returns without a reload, and the
        // old search results stay in searchAdapter.
        if (TextUtils.isEmpty(keyword)) {
            personList.setAdapter(friendAdapter);
        } else {
            // Every change starts its own task; showPersons drops the answers whose keyword no
            // longer matches the text.
            new LoadTask(this, keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void showPersons(String keyword, List<ContactPersonInfo> persons) {
        if (keyword == null) {
            // Friends are updated even while search results are shown; they appear when the text
            // is cleared.
            friendAdapter.setPersons(persons);
            friendAdapter.notifyDataSetChanged();
        } else if (keyword.equals(searchView.getText().toString().trim())) {
            searchAdapter.setKeyword(keyword);
            searchAdapter.setPersons(persons);
            personList.setAdapter(searchAdapter);
        }
    }

    /**
     * Loads the friends (no keyword) or the people matching a keyword.
     */
    static class LoadTask extends AsyncTask<Void, Void, List<ContactPersonInfo>> {
        private final WeakReference<SelPersonActivity> activity;
        private final String keyword;

        LoadTask(SelPersonActivity activity, String keyword) {
            this.activity = new WeakReference<>(activity);
            this.keyword = keyword;
        }

        @Override
        protected List<ContactPersonInfo> doInBackground(Void... voids) {
            // getInstance does not use the context, so a collected activity does no harm here.
            ContactDataManager manager = ContactDataManager.getInstance(activity.get());
            return keyword == null ? manager.getFriends() : manager.searchPersons(keyword);
        }

        @Override
        protected void onPostExecute(List<ContactPersonInfo> persons) {
            SelPersonActivity host = activity.get();
            // Results for a gone or finishing activity are dropped.
            if (host != null && !host.isFinishing()) {
                host.showPersons(keyword, persons);
            }
        }
    }

    /**
     * Asks a person to be a friend; the new relation is announced as a changed contact.
     */
    static class AddFriendTask extends AsyncTask<Void, Void, ContactPersonInfo> {
        private final WeakReference<SelPersonActivity> activity;
        private final ContactPersonInfo person;

        AddFriendTask(SelPersonActivity activity, ContactPersonInfo person) {
            this.activity = new WeakReference<>(activity);
            this.person = person;
        }

        @Override
        protected ContactPersonInfo doInBackground(Void... voids) {
            return ContactDataManager.getInstance(activity.get()).addFriend(person);
        }

        @Override
        protected void onPostExecute(ContactPersonInfo updated) {
            if (updated != null) {
                // Copied onto the list's own object so its row shows the new relation; the event
                // carries the server's copy.
                person.setRelation(updated.getRelation());
                EventBus.getDefault().post(new ContactPersonChangeEvent(updated));
            } else if (activity.get() != null) {
                // The toast needs a live activity; without one, the failure passes silently.
                Toast.makeText(activity.get(), R.string.sel_person_add_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class SelectedItemRemoveListener implements SelectedItemAdapter.OnItemRemoveListener {

        /**
         * Held strongly, unlike in the tasks: this listener lives in the strip's adapter, which
         * belongs to the same activity.
         */
        final SelPersonActivity activity;

        SelectedItemRemoveListener(SelPersonActivity activity) {
            this.activity = activity;
        }

        /**
         * Drops the item from the selection, then refreshes the selected state, then redraws the
         * person list so the check marks match the new selection.
         */
        @Override
        public void onItemRemoved(Object obj) {
            this.activity.selectedItems.removeItem(obj);
            this.activity.refreshSelectedState();
            this.activity.personList.refresh();
        }
    }
}
