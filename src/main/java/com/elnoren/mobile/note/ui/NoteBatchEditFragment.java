/*
 * Shows the notebooks and notes under one parent notebook, or at the root when no parent is given,
 * so the user can select several to move or delete and can drag notebooks into a new order.
 * loadData fills items off the main thread. Each click toggles entries in selectedNotes and
 * selectedNoteBooks, and each change is followed by updateBottomBarState, a select-all label
 * update and an adapter refresh. A notebook whose JSON tag has type 10 can't be selected; when the
 * parent itself has that type, its notes are not loaded and the edit bar is hidden. A drop only
 * rewrites the dragged notebook's sort value, and nothing is stored until the confirm button calls
 * saveSort and syncs notebooks.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CommonDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortManager;
import com.elnoren.mobile.note.sync.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.event.NoteDeletedEvent;
import com.elnoren.mobile.note.sync.NoteBookSyncManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBatchEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener {

    /**
     * Request code for MoveFolderActivity, matched in onActivityResult.
     */
    private static final int REQUEST_MOVE_FOLDER = 662;
    private View loadingView;
    private TextView titleView, moveView, deleteView;
    private Button leftButton, rightButton;
    /**
     * Backing list for the adapter, holding NoteBook and Note entries mixed; drop, select-all and
     * the selection counts all read it directly.
     */
    private ArrayList<Parcelable> items;
    private NoteBookListAdapter adapter;
    private DragSortListView listView;
    private NoteBook parentNoteBook;
    private View emptyView;
    private NoteManager noteBookDao;
    private NoteDao noteDao;
    /**
     * Handed to the adapter once in onActivityCreated; afterwards they are only cleared and
     * refilled in place, each change followed by notifyDataSetChanged.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<Note>();
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<NoteBook>();
    private View waitView;
    private NoteSortManager noteSortManager;
    private View headerView;
    private CheckBox selectAllBox;
    /**
     * An openedStateFilter of -1 means no filter. Otherwise a notebook is kept only if its opened
     * state, with any positive value counted as 1, equals the filter. noteCount holds the number
     * of notebooks loaded, not notes, and drop uses it to find the last notebook.
     */
    private int openedStateFilter = -1, noteCount = 0;
    private Activity activity;
    private View dividerView;
    private View editContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_batch_edit, null);
        // The arguments are read before bindViews, which titles the screen with the parent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentNoteBook = bundle.getParcelable("pNoteBook");
            openedStateFilter = bundle.getInt("openedState", -1);
        }
        bindViews(view);
        addHeaderIfNeeded();
        return view;
    }

    private void addHeaderIfNeeded() {
        // Adds the group header only when listView.isDragEnabled() holds. onPostExecute checks the same call
        // before removing the header again.
        if (listView.isDragEnabled()) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.layout_editor_top_group_header, null);
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below uses listView, which bindViews set in onCreateView; the framework calls
        // onCreateView before this.
        noteSortManager = new NoteSortManager(activity);

        noteBookDao = NoteManager.getInstance(activity);
        noteDao = NoteDao.getInstance(activity);


        items = new ArrayList<>();
        adapter = new NoteBookListAdapter(activity);
        adapter.setShowOptions(false);
        adapter.setEditMode(true);
        adapter.setShowCheckBox(true);
        adapter.setItems(items);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        adapter.setOnNoteBookClickListener(new NoteBookListAdapter.OnNoteBookClickListener() {
            @Override
            public void onNoteBookClick(NoteBook notebook) {
                // A missing or unparsable tag leaves the type at 0, so that notebook stays
                // selectable.
                String tag = notebook.getTag();
                int type = 0;
                if (!StringUtil.isEmpty(tag)) {
                    try {
                        JSONObject jsonObject = new JSONObject(tag);
                        type = jsonObject.optInt("type", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //标签类型为10的笔记本不可选中
                if (type == 10) {
                    return;
                }

                toggleNoteBook(notebook);
            }
        });
        adapter.setSortMode(true);
        listView.setAdapter(adapter);

        // finishIfEmpty is false here, so an empty first load shows an empty list rather than
        // closing the screen.
        loadData(false);

        // This is the same tag test as in loadData. A type-10 parent lists only child notebooks,
        // and with the edit bar and select-all hidden, dragging is the only action left.
        if (parentNoteBook != null) {
            String tag = parentNoteBook.getTag();
            int tagType = 0;
            if (!StringUtil.isEmpty(tag)) {
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    tagType = jsonObject.optInt("type", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //标签类型为10的笔记本隐藏编辑栏和全选
            if (tagType == 10) {
                editContainer.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                selectAllBox.setVisibility(View.GONE);
            }
        }

        // Nothing is selected yet, so this greys out move and delete.
        updateBottomBarState();
    }

    private void bindViews(View view) {
        listView = (DragSortListView) view.findViewById(R.id.listView);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        // Checked here means the label offers select all; toggleSelectAll explains how a click
        // flips it.
        updateSelectAllState(true);
        selectAllBox.setVisibility(View.VISIBLE);
        selectAllBox.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.topiclist_code_Sure));
        rightButton.setTextColor(Color.parseColor("#999999"));
        rightButton.setOnClickListener(this);
        // The confirm button stays hidden and unclickable until a drop changes an order.
        rightButton.setVisibility(View.GONE);
        rightButton.setClickable(false);
        waitView = view.findViewById(R.id.vsWait);
        editContainer = view.findViewById(R.id.edit_container);
        moveView = (TextView) view.findViewById(R.id.tvMove);
        deleteView = (TextView) view.findViewById(R.id.tvDelete);
        loadingView = view.findViewById(R.id.vsWait);
        dividerView = view.findViewById(R.id.viewDivider);

        if (parentNoteBook == null) {
            titleView.setText(getString(R.string.batch_editing));
        } else {
            titleView.setText(parentNoteBook.getName());
        }

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Drag must be on before addHeaderIfNeeded runs, which is why onCreateView calls bindViews
        // first.
        listView.setDragEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);
    }

    private void loadData(final boolean finishIfEmpty) {
        AccountManager mgr = AccountManager.getInstance();
        // Guests get no load at all: items keeps its contents and the loading view is never shown.
        if (mgr.isGuest()) {
            return;
        }
        new AsyncTask<Void, Void, List<Parcelable>>() {
            @Override
            protected void onPreExecute() {
                // The spinner appears only while the list is empty, so reloads after a delete or
                // move keep the old rows visible until the new ones arrive.
                if (items.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected List<Parcelable> doInBackground(Void... voids) {
                List<NoteBook> noteBooks = null;
                List<Note> notes = null;
                if (parentNoteBook != null) {
                    noteBooks = noteBookDao.getChildNoteBooks(parentNoteBook.getCid());
                    String tag = parentNoteBook.getTag();
                    int tagType = 0;
                    if (!StringUtil.isEmpty(tag)) {
                        try {
                            JSONObject jsonObject = new JSONObject(tag);
                            tagType = jsonObject.optInt("type", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //标签类型为10的笔记本不加载笔记
                    if (tagType != 10) {
                        notes = noteDao.getNotesByNoteBook(parentNoteBook.getCid());
                    }
                } else {
                    noteBooks = noteBookDao.getRootNoteBooks();
                    notes = noteDao.getRootNotes();
                }
                //添加过滤条件
                if (openedStateFilter != -1 && noteBooks != null) {
                    for (int i = noteBooks.size() - 1; i >= 0; i--) {
                        int openedState = noteBooks.get(i).getOpenedState();
                        if (openedState > 0) {
                            openedState = 1;
                        }
                        //状态不一致,需要过滤
                        if (openedState != openedStateFilter) {
                            noteBooks.remove(i);
                        }
                    }
                }
                // Notebooks go in before notes, and noteSortManager.sort then sets the final
                // order.
                List<Parcelable> parcelables = new ArrayList<Parcelable>();
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    // Counted after filtering. It is written here on the worker thread and read in
                    // onPostExecute, which AsyncTask runs after this method returns.
                    noteCount = noteBooks.size();
                    parcelables.addAll(noteBooks);
                } else {
                    noteCount = 0;
                }
                if (notes != null && !notes.isEmpty()) {
                    parcelables.addAll(notes);
                }

                noteSortManager.sort(parcelables);
                return parcelables;
            }

            @Override
            protected void onPostExecute(List<Parcelable> parcelables) {
                loadingView.setVisibility(View.GONE);
                //没有文件夹,就把头部标签移除
                if (noteCount <= 0) {
                    if (listView.isDragEnabled()) {
                        if (headerView != null) {
                            listView.removeHeaderView(headerView);
                        }
                        rightButton.setVisibility(View.GONE);
                    }
                }
                items.clear();
                items.addAll(parcelables);
                // finish() does not end this method, so the checkbox and adapter updates below
                // still run.
                if(finishIfEmpty && items.isEmpty()){
                    activity.finish();
                }
                // An empty list leaves select-all grey and unclickable.
                if (items.isEmpty()) {
                    selectAllBox.setClickable(false);
                    selectAllBox.setTextColor(0xff999999);
                } else {
                    selectAllBox.setClickable(true);
                    selectAllBox.setTextColor(0xff0099ff);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            activity.finish();
        } else if (view == rightButton) {
            // Stores each item's current sort value, then syncs notebooks before closing.
            noteSortManager.saveSort(items);
            NoteBookSyncManager.getInstance(activity).sync();
            activity.finish();
        } else if (view == moveView) {
            moveSelected();
        } else if (view == deleteView) {
            deleteSelected();
        } else if (view == selectAllBox) {
            toggleSelectAll();
        }
    }

    private void toggleSelectAll() {

        // A CheckBox flips its checked state before onClick runs, so unchecked here means it was
        // offering select all. Type-10 notebooks are left out of the selection, and the label then
        // switches to cancel.
        if (!selectAllBox.isChecked()) {
            selectedNoteBooks.clear();
            selectedNotes.clear();
            for (Object item : items) {
                if (item instanceof Note) {
                    Note data = (Note) item;
                    selectedNotes.add(data);
                } else if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    if (noteBook.getTagType() != 10) {
                        selectedNoteBooks.add(noteBook);
                    }
                }
            }
            updateSelectAllState(false);
        } else {
            selectedNoteBooks.clear();
            selectedNotes.clear();
            updateSelectAllState(true);
        }
        updateBottomBarState();
        adapter.notifyDataSetChanged();
    }

    private void updateSelectAllState(boolean showSelectAll) {
        if (showSelectAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }


    private void moveSelected() {
        if (selectedNoteBooks.isEmpty() && selectedNotes.isEmpty()) {
            ToastUtil.showToast(activity, "请选择要移动的笔记或文件夹");
            return;
        }
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        // The selection lists travel as extras; the outcome comes back as REQUEST_MOVE_FOLDER.
        intent.putExtra("selNoteBookList", selectedNoteBooks);
        intent.putExtra("selNoteList", selectedNotes);
        // This starts on the host activity, so the result reaches the activity first. This
        // fragment's onActivityResult sees it only when the activity passes it on.
        getActivity().startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    private void deleteSelected() {
        if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
            ToastUtil.showToast(activity, "请选择要删除的笔记或文件夹");
            return;
        }
        // Nothing is deleted until the user confirms in the dialog.
        showDeleteConfirm();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the AdapterView rather than items, so a click on the header
        // row, whose item is null, is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        if (item instanceof NoteBook) {
            NoteBook notebook = (NoteBook) item;
            String tag = notebook.getTag();
            int tagType = 0;
            if (!StringUtil.isEmpty(tag)) {
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    tagType = jsonObject.optInt("type", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //标签类型为10的笔记本不可选中
            if (tagType == 10) {
                return;
            }
            toggleNoteBook(notebook);
        } else if (item instanceof Note) {
            Note data = (Note) item;
            // Notes have no tag check, so any note can be toggled.
            if (selectedNotes.contains(data)) {
                selectedNotes.remove(data);
            } else {
                selectedNotes.add(data);
            }
            updateBottomBarState();
            // The label switches to cancel only when the selection count equals the row count.
            // Example: 3 of 3 rows selected shows cancel, 2 of 3 shows select all.
            if (selectedNotes.size() + selectedNoteBooks.size() == items.size()) {
                updateSelectAllState(false);
            } else {
                updateSelectAllState(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used both by the adapter's notebook callback and by onItemClick; both have already turned
     * away type-10 notebooks.
     */
    private void toggleNoteBook(NoteBook noteBook) {
        if (selectedNoteBooks.contains(noteBook)) {
            selectedNoteBooks.remove(noteBook);
        } else {
            selectedNoteBooks.add(noteBook);
        }
        updateBottomBarState();
        if (selectedNotes.size() + selectedNoteBooks.size() == items.size()) {
            updateSelectAllState(false);
        } else {
            updateSelectAllState(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only appearance and clickability change; moveSelected and deleteSelected still check for an
     * empty selection themselves.
     */
    private void updateBottomBarState() {
        if (selectedNoteBooks.isEmpty() && selectedNotes.isEmpty()) {
            dividerView.setBackgroundColor(Color.parseColor("#cccccc"));
            moveView.setClickable(false);
            deleteView.setClickable(false);
            moveView.setTextColor(Color.parseColor("#999999"));
            deleteView.setTextColor(Color.parseColor("#999999"));
            moveView.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteView.setBackgroundColor(Color.parseColor("#f5f6f8"));
        } else {
            dividerView.setBackgroundColor(Color.parseColor("#65a5e5"));
            moveView.setClickable(true);
            deleteView.setClickable(true);
            moveView.setTextColor(Color.WHITE);
            deleteView.setTextColor(Color.WHITE);
            moveView.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
            deleteView.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
    }

    @Override
    public void drop(int from, int to) {
        // Dropping a row where it started changes nothing.
        if (from == to)
            return;
        Parcelable ps1 = items.get(from);
        Parcelable ps2 = items.get(to);
        // Only notebooks can be reordered, and only among notebooks; both refusals return before
        // the confirm button is touched.
        if (ps1 instanceof Note) {
            ToastUtil.showToast(activity, "笔记不可手动排序哦");
            return;
        }
        if (ps2 instanceof Note) {
            ToastUtil.showToast(activity, "笔记本不可与笔记混排哦");
            return;
        }

        // Enables the confirm button, which is what later stores the new order.
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);

        // Only the dragged notebook gets a new sort value; the target keeps its own and serves as
        // the reference point.
        double nodeOrder = NoteSortManager.getSort(items.get(to));
        NoteBook noteBook = (NoteBook) ps1;
        // When the drag crosses between notebooks with top 1 and the others, the new value comes
        // from the edge of the group being joined, not from the target.
        if (noteBook.getTop() != ((NoteBook) ps2).getTop()) {
            if (noteBook.getTop() == 1) {
                // Example: if the last top-1 notebook at the front has sort 7, the dragged one
                // gets 8.
                double topNodeOrder = getTopSort(items) + 1;
                NoteSortManager.setSort(ps1, topNodeOrder);
            } else {
                double firstUnTopNodeOrder = getFirstNonTopSort(items) + 1;
                // Example: if the first notebook without top 1 has sort 5, the dragged one gets (5
                // + 1) / 2 = 3.
                NoteSortManager.setSort(ps1, firstUnTopNodeOrder / 2);
            }
        } else {
            // Within one group, the new value is the midpoint between the target and the next row
            // beyond it. Moving up, with target 4 and the row above at 2, the result is 3. At the
            // very top prev stays 1, so target 4 gives 2.5.
            if (from > to) {
                double prev = 1;
                if (to > 0) {
                    Parcelable psi = items.get(to - 1);
                    // If the row above the target is not a notebook, the drop stops here and no
                    // value changes.
                    if (!(psi instanceof NoteBook)) {
                        return;
                    }
                    prev = ((NoteBook) psi).getSort();
                }
                NoteSortManager.setSort(ps1, (nodeOrder + prev) / 2);
            } else {
                // Past the last notebook there is no next row, so target + 2 is used and the
                // result is target + 1. Example: target 6 gives 7, the same as a next row at 8
                // would.
                double next = nodeOrder + 2;
                if (to < noteCount - 1) {
                    Parcelable psi = items.get(to + 1);
                    next = NoteSortManager.getSort(psi);
                }
                NoteSortManager.setSort(ps1, (nodeOrder + next) / 2);
            }

        }
        // The row moves only because of this re-sort by the new values.
        noteSortManager.sort(items);

        adapter.notifyDataSetChanged();
    }

    /**
     * Walks from the start past notes and returns the sort of the last notebook in the leading run
     * with top 1. It returns 1 when the list is empty or the first notebook does not have top 1.
     */
    private double getTopSort(List<Parcelable> items) {
        if (items == null || items.isEmpty()) {
            return 1;
        }
        double top = 1;
        for (Parcelable parcelable : items) {
            if (!(parcelable instanceof NoteBook)) {
                continue;
            }
            NoteBook notebook = (NoteBook) parcelable;
            if (notebook.getTop() != 1) {
                break;
            }
            top = notebook.getSort();
        }
        return top;
    }

    /**
     * Returns the sort of the first notebook whose top is not 1, skipping notes; if there is none,
     * it returns 1.
     */
    private double getFirstNonTopSort(List<Parcelable> items) {
        if (items == null || items.isEmpty()) {
            return 1;
        }
        double sort = 1;
        for (Parcelable parcelable : items) {
            if (!(parcelable instanceof NoteBook)) {
                continue;
            }

            NoteBook notebook = (NoteBook) parcelable;
            if (notebook.getTop() != 1) {
                sort = notebook.getSort();
                break;
            }
        }
        return sort;
    }

    //刪除二次確認
    public void showDeleteConfirm() {
        CommonDialog builder = new CommonDialog(getActivity()).setMessage(getString(R.string.note_batch_edit_delete_notice))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs only for the positive button; cancel changes nothing.
                        performDelete();
                    }
                });

        builder.show();
    }

    private void performDelete() {
        // One NoteDeletedEvent is posted on the default EventBus for each deleted note; notebook
        // deletions post no event.
        for (Note note : selectedNotes) {
            noteDao.delete(note);
            EventBus.getDefault().post(new NoteDeletedEvent(note));
        }

        for (NoteBook noteBook : selectedNoteBooks) {
            noteBookDao.delete(noteBook);
        }
        // The reload runs asynchronously. The selection lists are cleared only after the sync
        // checks below, so those checks still see what was deleted.
        loadData(true);
        if (selectedNotes != null && !selectedNotes.isEmpty()) {
            NoteSyncManager.getInstance(getActivity()).sync(true);
        }

        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {
            NoteBookSyncManager.getInstance(getActivity()).sync();
        }
        // The selection is emptied and the bar greyed whether or not the reload later finishes the
        // screen.
        selectedNotes.clear();
        selectedNoteBooks.clear();
        updateSelectAllState(true);
        updateBottomBarState();
        // This runs before the reload's onPostExecute, so a finish triggered there already carries
        // RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload uses finishIfEmpty, so moving everything out closes the screen, and the move
        // result's data is passed to the caller as it came.
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            loadData(true);
            activity.setResult(resultCode, data);
        }
    }
}
