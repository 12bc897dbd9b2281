/*
 * Binds reader pages, held as PageItem<EpubPage> entries, to RecyclerView rows that show a
 * rendered page bitmap, a loading or error state, the chapter title, a page number or paging
 * progress, and a bookmark icon. onBindViewHolder picks one of three states from the item:
 * loading, error or ready; ready FILE pages and ready pages without a usable bitmap are requested
 * through PageEventListener.loadPage, and FILE pages are also swapped for a loading item in the
 * list. Bookmark presence is checked by a BookMarkLoader thread against the shared bookMarks list
 * and posted back to the UI thread. Touches go through handleTouch, which sends text selection
 * moves and ends to the listener and everything else to one GestureDetector whose listener is
 * first pointed at the touched page. setConfig must be called before any row is bound, since
 * binding reads the reading style from it.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.util.BookMarkManager;
import com.elnoren.reader.epub.widget.PageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 阅读器页面适配器
 *
 * 负责管理阅读器页面的显示、布局和交互
 * 处理页面标记、书签显示、手势识别等功能
 */
public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set from outside through setPages; the adapter edits this list in place through replacePage
     * and setPageFlag without notifying RecyclerView.
     */
    private List<PageItem<EpubPage>> pages;
    /**
     * Transparent placeholder shown while a page has no bitmap to draw.
     */
    private ColorDrawable blankDrawable = new ColorDrawable(0x0000);

    /**
     * When false, the bookmark icon stays hidden even if a bookmark exists; the value is read when
     * a bookmark check finishes, not when the row is bound.
     */
    private boolean showBookMark = true;
    /**
     * Mark lists are handed to every bound PageView by reference, so a list replaced through the
     * setters reaches a row only on its next bind.
     */
    private List<PageMark> pageMarks = new ArrayList<>();
    private List<PageMark> fileIdMarks = new ArrayList<>();
    /**
     * Searched by BookMarkLoader threads off the UI thread, so whichever list this field holds
     * when a thread runs is the one used.
     */
    private List<BookMarks> bookMarks = new ArrayList<>();

    /**
     * One detector and one listener are shared by all rows; handleTouch points the listener at the
     * touched PageView before each event.
     */
    private GestureDetector gestureDetector;
    private PageGestureListener gestureListener = new PageGestureListener();

    private PageEventListener pageListener;
    private ReaderHost config;

    /*
     * 构造阅读器页面适配器
     *
     * @param context 上下文
     */
    public PageAdapter(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /*
     * 设置阅读器配置
     *
     * @param config 阅读器配置
     */
    public void setConfig(ReaderHost config) {
        this.config = config;
    }

    /*
     * 创建ViewHolder
     *
     * @param parent 父视图组
     * @param viewType 视图类型
     *
     * @return 创建的ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_page, parent, false));
    }

    /*
     * 绑定ViewHolder
     *
     * @param holder ViewHolder
     * @param position 数据位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PageViewHolder pageHolder = (PageViewHolder) holder;

        Context context = pageHolder.itemRoot.getContext();
        // 样式 3 为夜间模式
        if (config.getReadSettings().getStyle() == 3) {
            pageHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            pageHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            pageHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text_night));
        } else {
            pageHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter));
            pageHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging));
            pageHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text));
        }

        final PageItem<EpubPage> item = pages.get(position);
        pageHolder.page = item;

        final EpubPage page = item.getData();
        pageHolder.pageView.setDrawingCacheEnabled(false);
        pageHolder.pageView.setEpubPage(page);
        pageHolder.pageView.setMarkList(pageMarks);
        pageHolder.pageView.setFileIdMarkList(fileIdMarks);
        pageHolder.pageView.setStyle(config.getReadSettings().getStyle());

        // The title is cleared first because a recycled holder may still show another page's
        // title; it is set again below only for pages with a bitmap or with index -1.
        pageHolder.chapterText.setText(null);
        updatePageNumber(pageHolder, position);

        // Loading: the progress bar shows only for FILE pages whose file info reports a non-zero
        // status; other loading pages show just the blank status area.
        if (item.isLoading()) {
            if (page != null && page.getPageType() == EpubPage.PageType.FILE && page.getFileInfo() != null && page.getFileInfo().getStatus() != 0) {
                pageHolder.loadingBar.setVisibility(View.VISIBLE);
            } else {
                pageHolder.loadingBar.setVisibility(View.GONE);
            }
            pageHolder.messageText.setVisibility(View.GONE);
            pageHolder.loadingStatus.setVisibility(View.VISIBLE);
            pageHolder.pageView.setImageDrawable(blankDrawable);
        } else if (item.isError()) {
            // Error: the item's message is shown instead of the page.
            pageHolder.loadingBar.setVisibility(View.GONE);
            pageHolder.messageText.setText(item.getMessage());
            pageHolder.messageText.setVisibility(View.VISIBLE);
            pageHolder.loadingStatus.setVisibility(View.VISIBLE);
            pageHolder.pageView.setImageDrawable(blankDrawable);
        } else {
            pageHolder.loadingStatus.setVisibility(View.GONE);
            pageHolder.loadingBar.setVisibility(View.GONE);
            pageHolder.messageText.setVisibility(View.GONE);

            if (page != null) {
                // The bookmark lookup runs on a background thread and the icon is updated later on
                // the UI thread, only if the holder still shows the page that was looked up.
                new BookMarkLoader(holder.itemView.getContext(), page, new BookMarkCallback() {
                    @Override
                    public void onBookMarkChecked(boolean isAdd) {
                        if (pageHolder.page != null && pageHolder.page.getData() == page) {
                            pageHolder.bookMarkIcon.setVisibility(isAdd && showBookMark ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                }).start();
            }

            // With a listener set, a FILE page is never drawn here: it is requested, replaced at
            // this position by a loading item, and shows the bar. Example: binding position 7 that
            // holds a FILE page calls loadPage and puts PageItem.loading(page) at index 7, so the
            // next bind of position 7 takes the loading branch above. The holder's own item still
            // refers to the old entry, and without a listener the view keeps whatever image it
            // had.
            if (page != null && page.getPageType() == EpubPage.PageType.FILE) {
                if (pageListener != null) {
                    pageHolder.pageView.setImageDrawable(blankDrawable);
                    pageListener.loadPage(page);

                    replacePage(position, PageItem.loading(page));
                    pageHolder.loadingBar.setVisibility(View.VISIBLE);
                }
            } else {
                Bitmap bitmap = null;
                // A bitmap is read only when the page holds a reference to one, and a recycled
                // bitmap is treated as missing.
                if (page != null && page.getBitmapRef() != null) {
                    bitmap = page.getBitmap();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    pageHolder.pageView.setImageBitmap(bitmap);

                    if (pageListener != null) {
                        pageHolder.chapterText.setText(pageListener.getChapterTitle(page));
                    }
                } else {
                    // A page with index -1 is never requested; it stays blank and only gets its
                    // chapter title, while any other page without a bitmap is requested from the
                    // listener and stays blank until it is bound again.
                    if (page == null || page.getPageIndex() == -1) {
                        pageHolder.pageView.setImageDrawable(blankDrawable);

                        if (pageListener != null && page != null) {
                            pageHolder.chapterText.setText(pageListener.getChapterTitle(page));
                        }
                    } else {
                        pageHolder.pageView.setImageDrawable(blankDrawable);
                        if (pageListener != null) {
                            pageListener.loadPage(page);
                        }
                    }
                }
            }
        }

        // The touch listener is replaced on every bind, so it always works with the holder it was
        // bound with.
        pageHolder.pageView.setOnTouchListener((view, event) -> handleTouch(pageHolder, view, event));
    }

    /*
     * 处理触摸事件
     *
     * @param pageHolder 页面ViewHolder
     * @param view 触摸的视图
     * @param event 触摸事件
     *
     * @return 是否处理了事件
     */
    private boolean handleTouch(PageViewHolder pageHolder, View view, MotionEvent event) {
        // While this page is selecting text, move, up and cancel go to the listener and are
        // consumed; other actions, or any action when no listener is set, fall through to the
        // gesture detector.
        if (pageHolder.pageView.isSelecting()) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (pageListener != null) {
                    pageListener.onSelectEnd(pageHolder.pageView, event);
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pageListener != null) {
                    pageListener.onSelectMove(pageHolder.pageView, event);
                    return true;
                }
            }
        }

        // The detector sees the event when the listener reports no selection, or when this page is
        // the one selecting; while the listener reports a selection and this page is not
        // selecting, the touch is not handled and false is returned.
        if (gestureDetector != null) {
            gestureListener.setPageView(pageHolder.pageView);
            if (pageListener == null || !pageListener.isSelecting()) {
                return gestureDetector.onTouchEvent(event);
            }

            if (pageHolder.pageView.isSelecting()) {
                return gestureDetector.onTouchEvent(event);
            }
        }

        return false;
    }

    /*
     * 更新页码显示
     *
     * @param pageHolder 页面ViewHolder
     * @param position 数据位置
     */
    private void updatePageNumber(PageViewHolder pageHolder, int position) {
        // Example: with paging finished, position 4 of 120 items shows 5/120; while paging at 37.6
        // percent it shows 分页中38%; at 100 or more but not finished it shows 100%. With no listener
        // the text is set to null.
        int pageNumber = position + 1;
        String numberText = null;
        if (pageListener != null) {
            if (pageListener.isPagingFinished()) {
                int pageCount = getItemCount();
                numberText = String.format("%d/%d", pageNumber, pageCount);
            } else if (pageListener.getPagingProgress() >= 100) {
                numberText = "100%";
            } else {
                numberText = String.format("分页中%.0f%s", pageListener.getPagingProgress(), "%");
            }
        }
        pageHolder.pageNumberText.setText(numberText);
    }

    /*
     * 获取数据项数量
     *
     * @return 数据项数量
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setPages.
        return pages == null ? 0 : pages.size();
    }

    /*
     * 获取指定位置的页面
     *
     * @param position 数据位置
     *
     * @return 页面项
     */
    public PageItem<EpubPage> getPage(int position) {
        return pages.get(position);
    }

    /*
     * 设置页面标志
     *
     * @param position 数据位置
     * @param flag 标志值
     */
    public void setPageFlag(int position, boolean flag) {
        // The flag is stored on the page itself; writing the same item back changes no list entry,
        // and nothing is redrawn until the row is bound again. Items without page data are left as
        // they are.
        PageItem<EpubPage> item = pages.get(position);
        if (item.getData() != null) {
            item.getData().setFlag(flag);
            pages.set(position, item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        PageViewHolder pageHolder = (PageViewHolder) holder;

        if (pageListener != null) {
            // As a holder is recycled, the listener is told which page that holder last showed.
            EpubPage page = pageHolder.page.getData();
            pageListener.recyclePage(page);
        }
        super.onViewRecycled(holder);
    }


    /*
     * 设置页面列表
     *
     * @param pages 页面列表
     */
    public void setPages(List<PageItem<EpubPage>> pages) {
        // Stores the given list itself rather than a copy, and does not notify RecyclerView.
        this.pages = pages;
    }

    /*
     * 获取页面列表
     *
     * @return 页面列表
     */
    public List<PageItem<EpubPage>> getPages() {
        return pages;
    }

    /*
     * 设置是否显示书签
     *
     * @param show 是否显示书签
     */
    public void setShowBookMark(boolean show) {
        showBookMark = show;
    }

    /*
     * 设置页面标记列表
     *
     * @param pageMarks 页面标记列表
     */
    public void setPageMarks(List<PageMark> pageMarks) {
        this.pageMarks = pageMarks;
    }

    /*
     * 设置文件标记列表
     *
     * @param fileIdMarks 文件标记列表
     */
    public void setFileIdMarks(List<PageMark> fileIdMarks) {
        this.fileIdMarks = fileIdMarks;
    }

    /*
     * 设置书籍标记列表
     *
     * @param bookMarks 书籍标记列表
     */
    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    /*
     * 替换页面
     *
     * @param position 数据位置
     * @param item 新的页面项
     *
     * @return 替换位置，失败返回-1
     */
    public int replacePage(int position, PageItem<EpubPage> item) {
        // Out-of-range positions, including every position when the list is null or empty, return
        // -1 and change nothing; a valid replacement is not announced to RecyclerView, so visible
        // rows keep their old content until rebound.
        if (position >= 0 && position < getItemCount()) {
            pages.set(position, item);

            return position;
        }

        return -1;
    }

    /*
     * 页面ViewHolder
     */
    static class PageViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        PageView pageView;
        TextView chapterText;
        TextView pageNumberText;
        View loadingStatus;
        View loadingBar;
        TextView messageText;
        ImageView bookMarkIcon;

        /**
         * Item most recently bound to this holder; the bookmark callback compares against it to
         * drop results for pages the holder no longer shows.
         */
        PageItem<EpubPage> page;

        /*
         * 构造页面ViewHolder
         *
         * @param itemView 条目视图
         */
        public PageViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            pageView = itemView.findViewById(R.id.page_view);
            chapterText = itemView.findViewById(R.id.tv_chapter);
            loadingStatus = itemView.findViewById(R.id.loading_status);
            loadingBar = itemView.findViewById(R.id.pb_loading);
            messageText = itemView.findViewById(R.id.tv_message);
            pageNumberText = itemView.findViewById(R.id.tv_page_number);
            bookMarkIcon = itemView.findViewById(R.id.bookMarkIconIv);
        }
    }

    /*
     * 设置页面事件监听器
     *
     * @param l 页面事件监听器
     */
    public void setPageListener(PageEventListener l) {
        pageListener = l;
    }

    /*
     * 手势监听器
     */
    private final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Page view that the next gesture callbacks report to; handleTouch sets it before each
         * event reaches the detector.
         */
        PageView currentPage;

        /**
         * 设置当前页面视图
         *
         * @param page 页面视图
         */
        public void setPageView(PageView page) {
            currentPage = page;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Always returns true, because the touch listener passes this back for the down event,
            // and claiming the down event is what keeps the rest of the gesture coming to this
            // page.
            if (pageListener != null) {
                pageListener.onPageDown(currentPage, e);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout passes without a second tap, so single and
            // double taps reach the listener separately.
            if (pageListener != null) {
                pageListener.onPageSingleTap(currentPage, e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (pageListener != null) {
                pageListener.onPageDoubleTap(currentPage, e);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (pageListener != null) {
                pageListener.onPageLongPress(currentPage, e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (pageListener != null) {
                // The listener decides whether a scroll is consumed.
                return pageListener.onPageScroll(currentPage, e1, e2, distanceX, distanceY);
            }

            return false;
        }
    }

    /*
     * 书签回调接口
     */
    public interface BookMarkCallback {
        void onBookMarkChecked(boolean isAdd);
    }

    /*
     * 书签加载器
     */
    public class BookMarkLoader extends Thread {
        /**
         * The page is held weakly so a pending lookup does not keep it in memory; if it has been
         * collected by the time the thread runs, no callback is made.
         */
        private WeakReference<EpubPage> pageRef;
        /**
         * Must be an Activity, since the result is posted back with runOnUiThread after a cast.
         */
        private Context context;
        private BookMarkCallback callback;

        /*
         * 构造书签加载器
         *
         * @param context 上下文
         * @param page 页面
         * @param callback 回调
         */
        public BookMarkLoader(Context context, EpubPage page, BookMarkCallback callback) {
            pageRef = new WeakReference<>(page);
            this.context = context;
            this.callback = callback;

        }

        /**
         * 运行加载任务
         */
        @Override
        public void run() {
            super.run();
            if (pageRef != null) {
                EpubPage page = pageRef.get();
                if (page != null) {
                    // The lookup runs on this background thread against the adapter's current
                    // bookMarks list; only whether a bookmark was found is passed on.
                    BookMarks bookMark = BookMarkManager.getInstance().findBookMark(page, bookMarks);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBookMarkChecked(bookMark != null);
                        }
                    });
                }
            }
        }
    }
}
