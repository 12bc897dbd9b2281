/*
 * Drives a paged list screen through the fragment lifecycle. onCreateView finds the views and
 * wires the reload view and the footer to a new load. onActivityCreated adds the footer, the
 * adapter and a scroll listener. onStart starts the first load, once. Every load goes from refresh
 * to refreshList to loadNotices, then through an AsyncTask to onPageLoaded, which appends the page
 * and decides from its cursor whether more pages exist. The fields loading, hasMore and generation
 * are shared by these steps on the main thread: loading stops a second request while one is out,
 * and generation lets a refresh discard answers still in flight.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.fanzhou.loader.HttpLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtil;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen under a title bar that loads its rows page by page: {@link #getUrl} gives a page's
 * address, {@link #parseResult} turns the answer into a {@link TDataListLastId} whose items are
 * appended and whose last value is the cursor ({@link #lastId}) of the next page. The first page
 * loads when the screen starts (the search results of the "kw" argument when it has one); the
 * next when the list reaches its end or its footer is tapped. A subclass that lists local data
 * overrides {@link #loadNotices()}.
 */
public abstract class BaseListFragment<T> extends Fragment {
    protected Activity hostActivity;
    protected TitleBarView titleBar;
    protected SwipeListView listView;
    protected NoDataTipView emptyView;
    protected View searchBar;
    protected View loadingView;
    protected View reloadView;
    protected View footerView;
    protected LoaderManager loaderManager;
    protected List<T> dataList = new ArrayList<>();
    protected BaseAdapter listAdapter;
    /** The cursor of the page being loaded or parsed; empty for the first page. */
    protected String lastId;
    /**
     * Count of pages loaded since the last refresh; passed to getUrl with the cursor.
     */
    protected int times;
    /**
     * Set only by onPageLoaded and false until the first page arrives, so scrolling never loads
     * more before it.
     */
    private boolean hasMore;
    /**
     * True from the start of a request until its answer is handled or a refresh drops it.
     */
    private boolean loading;
    /**
     * Once set, onStart no longer loads, so coming back to the screen keeps the rows already
     * shown.
     */
    private boolean started;
    /**
     * Raised by every refreshList; a request remembers the value it started with, and its answer
     * is ignored when the two differ.
     */
    private int generation;

    protected abstract Class<T> getItemClass();

    protected abstract BaseAdapter createAdapter();

    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    /** The address of the page after {@code lastId}, or null when the list is not loaded from one. */
    protected String getUrl(String lastId, int times) {
        return null;
    }

    /** Makes r's data a {@link TDataListLastId} of the page; status 1 means it is shown. */
    public void parseResult(Result r) {
    }

    /** Only hook for subclasses that search by a query of their own. */
    protected String buildQuery(String keyword, int pos) {
        return null;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
        listView = (SwipeListView) view.findViewById(R.id.listView);
        emptyView = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        footerView = inflater.inflate(R.layout.listview_footer_common, listView, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        // Added before setAdapter, which ListView on older platforms requires; not selectable, and
        // hidden until a page says there is more.
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
        listAdapter = createAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last visible row reaches the end, footer included: first 5 plus
                // visible 6 gives 11, which reaches a total of 11. The empty check keeps the first
                // layout of an empty list from loading, and loadMore still needs hasMore and no
                // load under way.
                if (visible > 0 && first + visible >= total && !dataList.isEmpty()) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            // The arguments may be absent; then, as with an empty "kw", the plain first page
            // loads.
            String keyword = getArguments() == null ? null : getArguments().getString("kw");
            if (!StringUtil.isEmpty(keyword)) {
                filterNotices(keyword);
            } else {
                refresh();
            }
        }
    }

    /** Loads the list again from its first page. */
    public void refresh() {
        started = true;
        refreshList();
    }

    /** Clears the list and loads its first page. */
    protected void refreshList() {
        // Invalidates a request still in flight, so its late page is not appended to the new list.
        generation++;
        // Cleared so the new first page can start even if the dropped request never reports back.
        loading = false;
        dataList.clear();
        // A null cursor and zero times make getUrl address the first page.
        lastId = null;
        times = 0;
        // refresh is public and may run before onActivityCreated has made the adapter.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        loadNotices();
    }

    private void loadMore() {
        if (hasMore && !loading) {
            loadNotices();
        }
    }

    /** Loads the page after {@link #lastId} from {@link #getUrl}. */
    protected void loadNotices() {
        final String url = getUrl(lastId, times);
        // A subclass without a URL loads nothing here, and loading stays false.
        if (url == null) {
            return;
        }
        loading = true;
        final int loadGeneration = generation;
        reloadView.setVisibility(View.GONE);
        // The full loading view is only for the first page; later pages show the footer instead.
        if (dataList.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                return HttpLoader.load(url);
            }

            @Override
            protected void onPostExecute(Result r) {
                // Drops answers from an older generation, and answers that arrive after the
                // fragment has left its activity and its views may no longer be usable.
                if (loadGeneration == generation && isAdded()) {
                    onPageLoaded(r);
                }
            }
        }.execute();
    }

    @SuppressWarnings("unchecked")
    private void onPageLoaded(Result r) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // parseResult must turn r's data into a TDataListLastId here; otherwise the page counts as
        // failed below.
        parseResult(r);
        if (r.getStatus() == 1 && r.getData() instanceof TDataListLastId) {
            TListLastId<T> page = ((TDataListLastId<T>) r.getData()).getData();
            List<T> items = page == null ? null : page.getList();
            String next = page == null ? null : page.getLastValue();
            if (items != null) {
                dataList.addAll(items);
            }
            // More pages exist only when this page had items and a cursor that is non-empty, not
            // "0" and not the one just used: lastId "120" answered with next "120" stops paging
            // instead of asking for the same page again.
            hasMore = items != null && !items.isEmpty() && !StringUtil.isEmpty(next)
                    && !"0".equals(next) && !next.equals(lastId);
            // Stored only after the comparison above, which needs the old cursor.
            lastId = next;
            times++;
        } else {
            hasMore = false;
            // A failed later page keeps the rows shown and only hides the footer; the reload view
            // appears only when there is nothing to show.
            if (dataList.isEmpty()) {
                reloadView.setVisibility(View.VISIBLE);
            }
        }
        footerView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        // The empty tip and the reload view never show together: a failed first page shows reload,
        // and an empty successful one shows the tip.
        emptyView.setVisibility(dataList.isEmpty() && reloadView.getVisibility() != View.VISIBLE
                ? View.VISIBLE : View.GONE);
        listView.completeRefresh();
        listView.completeLoadMore(hasMore, null);
        listAdapter.notifyDataSetChanged();
    }

    /** Shows the empty list's tip: {@code msg}, or the default one. */
    protected void showEmptyTip(String msg) {
        // An empty msg keeps whatever tip text the view already has.
        if (!StringUtil.isEmpty(msg)) {
            emptyView.setTipText(msg);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Puts a search bar at the top of the list. */
    protected void addSearchBar() {
        searchBar = LayoutInflater.from(getContext()).inflate(R.layout.view_search_bar, listView, false);
        listView.addHeaderView(searchBar);
    }

    /** Searches for {@code keyword}: loads the list again. */
    public void search(String keyword) {
        refresh();
    }

    /** Shows the rows that match {@code keyword}. */
    public void filterNotices(String keyword) {
        started = true;
        search(keyword);
    }
}
