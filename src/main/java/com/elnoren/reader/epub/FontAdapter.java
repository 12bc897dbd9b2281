/*
 * Lists downloadable reader fonts in a RecyclerView, shows which one is selected and which are
 * already on disk, and runs a download for each row on request. bindFont fills each row from the
 * BookFont list and from the font records saved by BookFontDao, and wires two clicks: the download
 * icon starts or pauses a download, and the row itself reports a selection through
 * OnFontSelectListener. startDownload moves a font from Normal to DownLoading, launches a
 * FontDownloadTask on the AsyncTask thread pool and records it in downloadTasks under its
 * position; the task's callbacks move the state back to Normal or on to Complete and remove that
 * record. Callbacks touch views only while the download icon's tag still equals their position,
 * because holders are reused by other rows.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.reader.R;
import com.elnoren.reader.ReaderPaths;
import com.elnoren.reader.epub.db.BookFontDao;
import com.elnoren.reader.util.DownloadCallback;
import com.elnoren.reader.util.DownloadTask2;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ListUtil;
import com.elnoren.reader.util.TextUtil;
import com.elnoren.reader.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 字体适配器
 *
 * 管理阅读器中的字体列表，支持字体选择和下载功能
 */
public class FontAdapter extends RecyclerView.Adapter{

    /**
     * Backing data for the rows; the constructor replaces it with the caller's list object itself,
     * so the per-font download state kept on each BookFont is shared with the caller.
     */
    private List<BookFont> fonts=new ArrayList<>();

    /**
     * Index of the row drawn as selected; it starts at 0, the first row. Changing it through
     * setSelectedPosition redraws nothing, so rows reflect a new value only when they are bound
     * again.
     */
    private int selectedPosition;
    /**
     * Display density used to pick the row image: values up to 2.0 load the 2x image, anything
     * higher loads the 3x one.
     */
    private float screenDensity;

    /**
     * Running downloads, each stored as a one-entry map from the row position as a string to its
     * task; startDownload appends entries, findDownloadTask returns the first one for a position
     * and stopDownloadTask removes it.
     */
    private List<Map<String,FontDownloadTask>> downloadTasks=new ArrayList<>();

    /*
     * 构造字体适配器
     *
     * @param bookFonts 字体列表
     * @param screenDensity 屏幕密度
     */
    public FontAdapter(List<BookFont> bookFonts, float screenDensity)
    {
        this.fonts=bookFonts;
        this.screenDensity=screenDensity;
    }

    /*
     * 设置选中位置
     *
     * @param selectedPosition 选中位置
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition=selectedPosition;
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
    public FontViewHolder createFontViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached, since RecyclerView attaches it itself.
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_font_download, parent, false));
    }

    /*
     * 绑定ViewHolder
     *
     * @param holder ViewHolder
     * @param position 数据位置
     */
    public void bindFont(@NonNull FontViewHolder holder, int position) {
        // With no fonts nothing is bound, and the holder keeps whatever it showed before.
        if(ListUtil.isEmpty(fonts)){
            return;
        }
        final BookFont font=fonts.get(position);
        holder.fontNameText.setText(font.getName());
        holder.fontSizeText.setText(TextUtil.formatSize(font.getSize(),2));
        // Row 0 is shown by its name text only; every other row shows the font as an image loaded
        // below and hides the name text.
        if(position==0){
            holder.fontNameIcon.setVisibility(View.GONE);
            holder.fontNameText.setVisibility(View.VISIBLE);
        }
        else{
            holder.fontNameIcon.setVisibility(View.VISIBLE);
            holder.fontNameText.setVisibility(View.GONE);
        }
        // The selected row shows no download icon or size, unless the check below finds that
        // its font is not downloaded.
        if(position==selectedPosition){
            //当前选中
            holder.fontNameText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.lib_reader_colorPrimary));
            holder.selectIcon.setVisibility(View.VISIBLE);
            // Image tinting through setImageTintList exists only from API 21, so older devices
            // keep the untinted image on the selected row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 设置 imageView 的颜色
                holder.fontNameIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.rootView.getContext(), R.color.lib_reader_colorPrimary)));
                holder.fontNameIcon.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }
            holder.fontSizeText.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        }
        else{
            // Outside the selection, row 0 never offers a download or a size; other rows show both
            // here, and the disk check below may hide them again.
            if(position!=0){
                holder.fontSizeText.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.fontSizeText.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            }
            holder.selectIcon.setVisibility(View.GONE);
            holder.fontNameText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.lib_reader_color_333333));
            // A recycled row may still carry the selected row's tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.fontNameIcon.setImageTintList(null);
            }
        }
        // The position tag is what isBoundTo compares against, so a download's callbacks can tell
        // whether this view still belongs to the row that started it.
        holder.downloadIcon.setTag(position);
        if(position>0){
            String url;
            // Example: density 2.0 gives the 2x image, density 2.75 gives the 3x image.
            if(screenDensity<=2.0){
                url=font.getImage_2x();
            }else{
                url=font.getImage_3x();
            }
            Glide.with(holder.itemView.getContext())
                    .load(TextUtil.buildImageUrl(url))
                    .into(holder.fontNameIcon);
            // A font counts as downloaded only when a saved record exists and its file on disk is
            // at least the recorded size; otherwise the download icon and size stay visible, even
            // on the selected row. For example, a record of 300000 bytes with a 120000-byte file
            // keeps the icon.
            BookFont bookFont = BookFontDao.getInstance(holder.itemView.getContext()).findFont(font.getObjectId());
            if(bookFont !=null){
                File file = FontUtil.getFontFile(holder.itemView.getContext(),
                        bookFont.getObjectId() + "." + bookFont.getSuffix());
                if (file != null && file.exists() && file.length()>= bookFont.getFileSize()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.fontSizeText.setVisibility(View.GONE);
                }else{
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.fontSizeText.setVisibility(View.VISIBLE);
                }
            }else{
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.fontSizeText.setVisibility(View.VISIBLE);
            }
        }
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Without a network connection no state changes; only a toast is shown.
                if (TextUtil.isNetworkAvailable(holder.itemView.getContext())) {
                    // The state is read at click time: Normal starts a download, DownLoading
                    // pauses it, and any other state, such as Complete, leaves the click without
                    // effect.
                    int downLoadState=fonts.get(position).getDownLoadState();
                    if(downLoadState==BookFont.DownLoadState.Normal.ordinal()){
                        startDownload(position,holder.downloadIcon,holder.fontSizeText,holder.itemView.getContext());
                    }
                    else if(downLoadState==BookFont.DownLoadState.DownLoading.ordinal()){
                        pauseDownload(position,holder.downloadIcon,holder.fontSizeText);
                    }
                } else {
                    ToastUtil.show(holder.itemView.getContext(),
                            holder.itemView.getContext().getResources().getString(R.string.lib_reader_network_unconnected));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A row can be picked only when it is not already selected and its download icon
                // is hidden, so fonts not found complete on disk cannot be chosen; row 0, which
                // never shows that icon, is always selectable.
                if(position != selectedPosition){
                    if(holder.downloadIcon.getVisibility() != View.VISIBLE){
                        if(fontSelectListener!=null){
                            fontSelectListener.onFontSelected(position);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /*
     * 开始下载字体
     *
     * @param position 数据位置
     * @param operateView 操作视图
     * @param progressView 进度显示视图
     * @param context 上下文
     */
    private void startDownload(int position, ImageView operateView, TextView progressView, Context context){
        // The guard makes repeat calls for a running download do nothing; the state is set to
        // DownLoading before the task starts, so a second click on the icon is routed to
        // pauseDownload instead.
        if(fonts.get(position).getDownLoadState()==BookFont.DownLoadState.Normal.ordinal()) {
            fonts.get(position).setDownLoadState(BookFont.DownLoadState.DownLoading.ordinal());
            operateView.setImageResource(R.mipmap.lib_reader_font_pause);
            progressView.setText(String.format(context.getResources().getString(R.string.lib_reader_font_downloading), 0) + "%");

            FontDownloadTask task = new FontDownloadTask(context, new DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    // Progress is written only while the font is still downloading and the view
                    // still shows this row; after a pause the state is Normal, and late progress
                    // is dropped.
                    if(fonts.get(position).getDownLoadState()==BookFont.DownLoadState.DownLoading.ordinal() && isBoundTo(operateView,position)){
                        progressView.setText(String.format(context.getResources().getString(R.string.lib_reader_font_downloading),progress)+"%");
                    }
                }

                @Override
                public void onCancel() {
                    // A cancelled task drops its record and returns the font to Normal without
                    // touching the views.
                    stopDownloadTask(position);
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                }

                @Override
                public void onError() {
                    // On error the font returns to Normal and, if the row is still shown, its
                    // download icon and size text come back.
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                    if(isBoundTo(operateView,position)){
                        operateView.setImageResource(R.mipmap.lib_reader_font_download);
                        progressView.setText(TextUtil.formatSize(fonts.get(position).getSize(),2));
                    }
                }

                @Override
                public void onSuccess() {
                    BookFont font = fonts.get(position);
                    // The file is expected in the reader font directory under the same
                    // objectId.suffix name that bindFont checks; the path is stored on the font
                    // before the file is verified.
                    String filePath = ReaderPaths.getFontDir(context) + File.separator + font.getObjectId()+"."+font.getSuffix();
                    //校验文件
                    font.setFontPath(filePath);
                    File file = new File(filePath);
                    // If no file exists nothing changes here, and onFinish then returns the font
                    // to Normal.
                    if (file.exists()) {
                        // Success needs an exact match with getFileSize, while bindFont accepts
                        // any file at least that large; on a match the font is marked Complete and
                        // saved to BookFontDao, which is what later binds look up.
                        if (file.length() == font.getFileSize()) {
                            if(isBoundTo(operateView,position)){
                                progressView.setVisibility(View.GONE);
                                operateView.setVisibility(View.GONE);
                            }
                            stopDownloadTask(position);
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
                            BookFontDao.getInstance(context).saveFont(font);
                        } else {
                            //校验失败
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                            if(isBoundTo(operateView,position)){
                                progressView.setVisibility(View.VISIBLE);
                                progressView.setText(TextUtil.formatSize(font.getSize(),2));
                                operateView.setImageResource(R.mipmap.lib_reader_font_download);
                                operateView.setVisibility(View.VISIBLE);
                            }
                            // The mismatched file is deleted, so bindFont's disk check will not
                            // find it.
                            file.delete();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // A finished download that did not complete goes back to Normal; the task
                    // entry of this position is removed if it is still there.
                    if(fonts.get(position).getDownLoadState()!=BookFont.DownLoadState.Complete.ordinal()){
                        fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                    }
                    stopDownloadTask(position);
                }
            });
            // The task gets the download link, object id and suffix as its three parameters and
            // runs on the shared thread pool, so several fonts can download at the same time.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,fonts.get(position).getDownloadLink(),fonts.get(position).getObjectId(),fonts.get(position).getSuffix());
            // The task is recorded under its position only after it has been started.
            Map<String,FontDownloadTask> taskMap=new HashMap<>();
            taskMap.put(String.valueOf(position),task);
            downloadTasks.add(taskMap);
        }
    }

    /*
     * 暂停下载
     *
     * @param position 数据位置
     * @param operateView 操作视图
     * @param progressView 进度显示视图
     */
    private void pauseDownload(int position, ImageView operateView, TextView progressView){
        // The row is reset at once to its idle look and the state to Normal before the task is
        // stopped, so progress callbacks that arrive afterwards are ignored.
        operateView.setImageResource(R.mipmap.lib_reader_font_download);
        progressView.setVisibility(View.VISIBLE);
        progressView.setText(TextUtil.formatSize(fonts.get(position).getSize(),2));
        fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());

        FontDownloadTask task=findDownloadTask(position);
        if(task!=null){
            // The task is flagged as paused, then cancelled and removed from downloadTasks through
            // stopDownloadTask.
            task.setPaused(true);
            stopDownloadTask(position);
        }
    }

    private boolean isBoundTo(View view, int position){
        // Returns false when the view has no tag or carries another position's tag, e.g. tag 5
        // checked against position 3.
        return Integer.valueOf(position).equals(view.getTag());
    }

    /*
     * 查找该位置的下载任务
     */
    private FontDownloadTask findDownloadTask(int position){
        // Linear scan that returns the first task stored for the position, or null when none is
        // recorded.
        for(Map<String,FontDownloadTask> entry:downloadTasks){
            FontDownloadTask task=entry.get(String.valueOf(position));
            if(task!=null){
                return task;
            }
        }
        return null;
    }

    /*
     * 停止下载任务
     *
     * @param position 数据位置
     */
    private void stopDownloadTask(int position){
        // Only the entry that holds this position's task is removed.
        for(int i=0;i<downloadTasks.size();i++){
            // cancel(true) lets AsyncTask interrupt the running worker; because a task's own
            // onCancel and onFinish also call this method, a record that is already gone is simply
            // not found.
            FontDownloadTask task=downloadTasks.get(i).get(String.valueOf(position));
            if(task!=null){
                task.cancel(true);
                downloadTasks.remove(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FontViewHolder.
        bindFont(((FontViewHolder) holder),position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFontViewHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /*
     * 字体ViewHolder
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder; fontNameIcon shows the font image on rows other
         * than 0 and carries the selected tint.
         */
        View rootView;
        TextView fontSizeText;
        TextView fontNameText;
        ImageView downloadIcon;
        ImageView selectIcon;
        AppCompatImageView fontNameIcon;

        /**
         * 构造字体ViewHolder
         *
         * @param itemView 条目视图
         */
        public FontViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            fontSizeText = itemView.findViewById(R.id.fontSizeTv);
            fontNameText = itemView.findViewById(R.id.fontNameTv);
            downloadIcon = itemView.findViewById(R.id.downloadIv);
            selectIcon = itemView.findViewById(R.id.selectIv);
            fontNameIcon=itemView.findViewById(R.id.fontNameIv);
        }
    }

    /*
     * 字体选择监听器
     */
    public interface OnFontSelectListener{
        /**
         * Receives the adapter position of the row the user picked; bindFont calls it only for
         * rows that are not already selected and whose download icon is hidden.
         */
        void onFontSelected(int position);
    }

    /**
     * Optional; with no listener set, row clicks do nothing.
     */
    private OnFontSelectListener fontSelectListener;

    /*
     * 设置字体选择监听器
     *
     * @param listener 字体选择监听器
     */
    public void setOnFontSelectListener(OnFontSelectListener listener){
        fontSelectListener=listener;
    }

    /**
     * Adds nothing to DownloadTask2; it only gives this adapter's downloads their own type in
     * downloadTasks.
     */
    private class FontDownloadTask extends DownloadTask2{

        /*
         * 构造字体下载任务
         *
         * @param context 上下文
         * @param callback 下载回调
         */
        public FontDownloadTask(Context context,DownloadCallback callback) {
            super(context,callback);
        }
    }
}
