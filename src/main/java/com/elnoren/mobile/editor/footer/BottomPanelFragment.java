/*
 * Hosts a toggle button above a collapsible footer that holds a tools pager as a child fragment,
 * plus a short-lived popup previewing the newest recent picture. onActivityCreated builds the
 * child fragment and the popup, so showPanel, hidePanel and the click handler need it to have run
 * first; the picture DAO exists only between onResume and onPause. showPanel and hidePanel switch
 * the footer's visibility, the toggle icon and panelState, and can announce the change on
 * EventBus. A click on the toggle only tries the picture preview and reports the current
 * panelState to the toggle listener; it does not itself call showPanel or hidePanel.
 */
package com.elnoren.mobile.editor.footer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DimenUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.event.PanelStateEvent;
import com.elnoren.mobile.chat.ui.OperationListener;
import com.elnoren.mobile.chat.ui.RecentPicturePopup;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.KeyboardUtil;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class BottomPanelFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Panel states passed to PanelToggleListener; the values are 0 and 2, so compare against these
     * constants rather than assume consecutive numbers.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 2;

    private ImageView toggleButton;

    private View footerPanel;
    private ToolsPanelFragment toolsFragment;

    protected RecentPicturePopup picturePopup;
    private SharedPreferences prefs;

    private RecentPictureDao recentPictureDao;

    protected Handler handler = new Handler();
    private PictureSelectListener pictureListener;
    private PanelToggleListener toggleListener;
    private OperationListener toolListener;
    /**
     * Changed only inside the delayed showPanel runnable and in hidePanel, so it still reads
     * CLOSED during the 50 ms delay in showPanel.
     */
    public int panelState = STATE_CLOSED;
    private List<String> toolNames = new ArrayList<>();
    /**
     * An event is posted only when postStateEvents is true and suppressStateEvents is false; with
     * both defaults no events are sent.
     */
    public boolean postStateEvents = false;
    public boolean suppressStateEvents = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation_bottom, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        toggleButton = (ImageView) view.findViewById(R.id.iv_operation);
        footerPanel = view.findViewById(R.id.fl_footer_panel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        picturePopup = new RecentPicturePopup(getActivity());

        toolsFragment = new ToolsPanelFragment();
        toolsFragment.setArguments(getArguments());
        // Passes a listener that was set earlier, while toolsFragment was still null, on to the
        // new child.
        setToolListener(toolListener);
        // The transaction runs later rather than inline, and commitAllowingStateLoss does not
        // throw if the activity state is already saved.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, toolsFragment).commitAllowingStateLoss();

        toggleButton.setOnClickListener(this);
        // The footer starts hidden to match the initial CLOSED panelState.
        footerPanel.setVisibility(View.GONE);

        // Forwards a picked image path to pictureListener, and drops it while no listener is set.
        picturePopup.setPictureSelectListener(new RecentPicturePopup.PictureSelectListener() {
            @Override
            public void onPictureSelected(String image) {
                if(pictureListener!=null) {
                    pictureListener.onPictureSelected(image);
                }
            }
        });

        // Read from this fragment's arguments, so they must exist here; if the key is absent,
        // toolNames becomes null and the bundle below carries null.
        toolNames = getArguments().getStringArrayList("list_tools");
        if (toolsFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list_tools", (ArrayList<String>) toolNames);
            // Replaces the bundle set above, so the child ends up with only the list_tools entry
            // and none of this fragment's other arguments.
            toolsFragment.setArguments(bundle);
        }
    }


    public void setToolListener(OperationListener listener) {
        toolListener = listener;
        if (toolsFragment != null) {
            toolsFragment.setOperationListener(listener);
        }
    }

    public void showPanel() {
        // The keyboard is hidden first and the panel appears 50 ms later; the event below goes out
        // at call time, before panelState changes.
        KeyboardUtil.hideSoftInput(getActivity(), footerPanel);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolsFragment.setCurrentPage(0);
                toggleButton.setImageResource(R.drawable.note_panel_close);
                footerPanel.setVisibility(View.VISIBLE);
                panelState = STATE_OPEN;
            }
        }, 50);
        if (postStateEvents && !suppressStateEvents) {
            EventBus.getDefault().post(new PanelStateEvent(true));
        }
    }

    /**
     * Takes effect at once with no delay, and uses toolsFragment and the views directly, so
     * onActivityCreated must already have run.
     */
    public void hidePanel() {
        toolsFragment.setCurrentPage(0);
        toggleButton.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.GONE);
        panelState = STATE_CLOSED;
        if (postStateEvents && !suppressStateEvents) {
            EventBus.getDefault().post(new PanelStateEvent(false));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        // Only the toggle button is handled; the listener gets panelState as it is before the
        // listener itself acts.
        if (v == toggleButton) {
            showRecentPicture();

            if (toggleListener != null) {
                toggleListener.onPanelToggle(panelState);
            }
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    protected long getLastPictureTime() {
        // Returns 0 when nothing has been saved, so the first picture with a positive time passes
        // the newer-than check.
        return prefs.getLong("last_picture_time", 0);
    }

    protected void saveLastPictureTime(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_picture_time", value);
        // commit writes synchronously, so the value is stored before the popup is scheduled.
        editor.commit();
    }

    /**
     * Briefly shows the newest picture if it is newer than the last one shown and at most ten minutes old.
     */
    protected void showRecentPicture() {
        // Relies on the DAO opened in onResume, so this must run while the fragment is resumed, as
        // clicks do.
        ImageItem image = recentPictureDao.getLatestImage();
        if(image==null) {
            return;
        }

        long lastPictureTime = getLastPictureTime();
        // Equal times count as already shown: with a saved time of 5000 and a picture at 5000,
        // nothing appears.
        if(image.getTokenTime()<=lastPictureTime) {
            return;
        }
        // Ten minutes is 600000 ms; a picture taken 600001 ms ago is skipped, while one taken
        // exactly 600000 ms ago still shows.
        if (System.currentTimeMillis() - image.getTokenTime() > 10 * 60 * 1000) {
            return;
        }
        // Saved before the path checks, so a picture with no path is still marked as shown and
        // will not be offered again.
        saveLastPictureTime(image.getTokenTime());

        String filePath = image.getImagePath();
        if(StringUtil.isEmpty(filePath)) {
            filePath = image.getImagePath();
        }
        if(StringUtil.isEmpty(filePath)) {
            return;
        }

        // The image loads into the popup's view now, ahead of the popup appearing 300 ms later.
        Glide.with(getActivity())
                .load(filePath)
                .into(picturePopup.imageView);
        picturePopup.setImagePath(filePath);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(NetworkUtil.isUnavailable(getActivity())) {
                    return;
                }
                // Places the popup 12 dp from the left and the footer's height plus 55 dp up from
                // the bottom, so it sits above the footer.
                int offset = footerPanel.getHeight() + DimenUtils.dp2px(getActivity(), 55.0F);
                picturePopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT, DimenUtils.dp2px(getActivity(), 12.0F), offset);
                PopupManager.getInstance().register(picturePopup);
            }
        }, 300);

        // Runs 5300 ms after the call, which leaves the popup up for about 5 seconds after it
        // appeared at 300 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(NetworkUtil.isUnavailable(getActivity())) {
                    return;
                }
                picturePopup.dismiss();
            }
        }, 5300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new DAO on each resume pairs with the close in onPause.
        recentPictureDao = new RecentPictureDao();
        recentPictureDao.open(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        recentPictureDao.close();
    }

    @Override
    public void onDestroyView() {
        // Drops the pending show and dismiss runnables so they cannot touch the popup or views
        // after the view is gone, then closes any popup still on screen.
        handler.removeCallbacksAndMessages(null);
        if (picturePopup != null) {
            picturePopup.dismiss();
        }
        super.onDestroyView();
    }

    public void setPictureListener(PictureSelectListener listener) {
        pictureListener = listener;
    }

    public void setToggleListener(PanelToggleListener listener) {
        toggleListener = listener;
    }

    public interface PictureSelectListener {
        void onPictureSelected(String imagePath);
    }

    /**
     * Receives panelState as it was at click time, either STATE_CLOSED or STATE_OPEN.
     */
    public interface PanelToggleListener {
        void onPanelToggle(int state);
    }
}
