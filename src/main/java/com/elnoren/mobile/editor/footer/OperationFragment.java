/*
 * Shows a fixed list of attachment actions as grid pages of eight in a ViewPager with a dot
 * indicator, and reports taps to an OperationListener. onActivityCreated builds the items and a
 * first set of pages with no height, and refreshPagesDelayed rebuilds them 100 ms later to spread
 * the rows over a given height. Each rebuild inflates new pages and sets a new adapter, and
 * rebinds the indicator to the pager. The listener is read at tap time, so setting it after the
 * pages exist still takes effect.
 */
package com.elnoren.mobile.editor.footer;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.core.AppContexts;
import com.elnoren.core.util.DimenUtils;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttachmentItem;
import com.elnoren.mobile.chat.ui.OperationGridAdapter;
import com.elnoren.mobile.chat.ui.OperationListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入栏底部，附件操作
 */
public class OperationFragment extends BaseFragment {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Null until onActivityCreated; refreshPagesDelayed checks this before rebuilding.
     */
    private List<AttachmentItem> items;

    private Handler handler = new Handler();
    private OperationListener operationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_editor_operation, null);
        viewPager = (ViewPager) ViewUtils.findView(view, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewUtils.findView(view, R.id.vIndicator);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Items must exist before buildPages, which slices them into pages.
        items = buildItems();
        initPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setOperationListener(OperationListener l) {
        operationListener = l;
    }

    /**
     * The order here sets each action's grid position; the 17 items fill three pages of 8, 8 and
     * 1.
     */
    public List<AttachmentItem> buildItems() {
        List<AttachmentItem> list = new ArrayList<>();
        list.add(new AttachmentItem(R.string.attach_picture, R.drawable.image_icon));
        list.add(new AttachmentItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        list.add(new AttachmentItem(R.string.attach_voice, R.drawable.item_voice));
        list.add(new AttachmentItem(R.string.attach_video, R.drawable.item_chat_video));
        list.add(new AttachmentItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        list.add(new AttachmentItem(R.string.attach_file, R.drawable.item_att_file));
        list.add(new AttachmentItem(R.string.attach_qa, R.drawable.item_chat_qa));
        list.add(new AttachmentItem(R.string.attach_my, R.drawable.item_chat_my));
        list.add(new AttachmentItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
        list.add(new AttachmentItem(R.string.attach_note,R.drawable.item_chat_note));
        list.add(new AttachmentItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
        list.add(new AttachmentItem(R.string.attach_grouplist, R.drawable.item_mission_group));
        list.add(new AttachmentItem(R.string.attach_live, R.drawable.item_chat_live));
        list.add(new AttachmentItem(R.string.attach_location, R.drawable.item_chat_location));
        list.add(new AttachmentItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        list.add(new AttachmentItem(R.string.attach_grade, R.drawable.item_chat_grade));
        list.add(new AttachmentItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
        Log.e("TTA", "***********reslist:************" + list.size());
        return list;
    }

    private void initPages() {
        buildPages(0);
    }

    /**
     * Splits the items into pages of eight; a positive height spreads the rows over it.
     */
    private void buildPages(int totalHeight) {
        List<View> views = new ArrayList<>();
        // Ceiling division: 17 items give 16 / 8 + 1 = 3 pages, 8 give 1, and 0 give one empty
        // page.
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int verticalSpacing = 0;
        int padding = 0;
        if (totalHeight > 0) {
            int rowHeight = DimenUtils.dp2px(getContext(), 77.0F);
            verticalSpacing = DimenUtils.dp2px(getContext(), 7.0F);
            // The height left after two rows of 77 dp, each with 7 dp above and below, is cut into
            // six parts; at 1 px per dp, 300 gives (300 - 182) / 6 = 19.
            padding = (totalHeight - (rowHeight + 2 * verticalSpacing) * 2) / 6;
        }
        for (int i = 0; i < pageCount; i++) {
            View page = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(page, R.id.gv_operation);
            // A height below two padded rows gives zero or negative padding, which leaves the
            // grid's own spacing in place.
            if (padding > 0) {
                // With padding 19 and spacing 7, the row gap is 33, the top 45 and the bottom 64,
                // which fills 296 of the 300 with two rows of 77.
                gridView.setVerticalSpacing(verticalSpacing * 2 + padding);
                gridView.setPadding(gridView.getPaddingLeft(), padding * 2 + verticalSpacing,
                        gridView.getPaddingRight(), padding * 3 + verticalSpacing);
            }
            // Page i takes items 8i up to 8i+7, cut short on the last page: page 2 of 17 items
            // holds only item 16.
            final OperationGridAdapter adapter = new OperationGridAdapter(getActivity(), 1, items.subList(i * 8, Math.min(items.size(), (i + 1) * 8)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The position counts within this page's slice, so the item comes from this
                    // page's adapter, not from the full list.
                    AttachmentItem item = (AttachmentItem) adapter.getItem(position);
                    if (operationListener != null) {
                        operationListener.onOperationSelected(item.getType());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });

            views.add(page);
        }

        OperationPagerAdapter pageAdapter = new OperationPagerAdapter(views);
        viewPager.setAdapter(pageAdapter);
        indicator.setViewPager(viewPager);

        // Only a single page hides the dots; with the current 17 items there are three pages.
        if (pageCount == 1)
            indicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The null check covers calls made before onCreateView has set the indicator.
     */
    public void setCurrentPage(int page) {
        if (indicator != null) {
            indicator.setCurrentItem(page);
        }
    }

    /**
     * The given height is reduced by 20 dp before use, and the rebuild runs on handler after 100
     * ms.
     */
    public void refreshPagesDelayed(final int height) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel may have closed, or not have built its items yet, by then.
                if (items == null || getActivity() == null) {
                    return;
                }
                int actualHeight = height - DimenUtils.dp2px(AppContexts.getContext(), 20.0F);
                buildPages(actualHeight);
            }
        }, 100);
    }

    /**
     * Holds the prebuilt page views and adds them to or removes them from the container as the
     * pager asks; each page view is also its own key object.
     */
    class OperationPagerAdapter extends PagerAdapter {
        private List<View> views;

        public OperationPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = views.get(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
