/*
 * Runs a pull-to-refresh header from touch events that a host passes to handleTouch, together with
 * whether its content is at the top. The header moves between done, pull, release and refreshing
 * by comparing a third of the finger's drag distance with the measured header height. Every state
 * change goes through updateHeaderView, which sets the arrow, the progress bar, the text and
 * visibleHeight. Lifting the finger in release switches to refreshing and calls the
 * OnRefreshListener; the host then calls onRefreshComplete to return to done.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.Date;

/**
 * 1.抓住屏幕动作事件。--down ,move,up
 * 在发生下拉动作时候--记录拖动开始位置
 * 2.根据下拉的距离来选择header的状态，
 * 如果向下拉动的位置大于header的位置，就切换到松开刷新状态，
 * 如果小于header的位置就是不释放状态.
 * 3.监听释放事件，并且判断属于那个状态，
 * 释放后进入刷新状态，调用刷新回调
 */

public class RefreshHeaderView extends FrameLayout {
    private final static String TAG = "RefreshHeaderView";

    /**
     * Same value as STATE_DONE, so init starts the header in the done state.
     */
    private final static int STATE_DONE_ALT = 3;

    protected static final int STATE_DONE = 3;
    private static final int STATE_RELEASE = 0;
    protected static final int STATE_PULL = 1;
    private static final int STATE_REFRESHING = 2;
    /**
     * While state holds this value, handleTouch and onRelease make no state change, just as while
     * refreshing.
     */
    private static final int STATE_UNUSED = 4;

    protected View headerView;
    public TextView tipsTextView;
    public TextView lastUpdatedTextView;
    public ImageView arrowImageView;
    public ProgressBar progressBar;

    protected int headerHeight;
    protected int state;//当前状态
    /**
     * Pixels of header meant to be shown: a third of the drag while in pull or release, the full
     * headerHeight while refreshing, and 0 in done.
     */
    public int visibleHeight;
    /**
     * Set on the first down or move that happens at the top, and cleared only in onRelease, so
     * touchDownY stays fixed for the whole gesture.
     */
    private boolean touchRecorded;//在手指按下的时候是否要要进行状态判断
    private int touchDownY;//按下的时候Y轴上坐标

    /**
     * Set on entering release, so that a later drop back to pull plays the flip-down animation
     * once.
     */
    private boolean flipPending;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;


    private OnRefreshListener refreshListener;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        init();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Because this is passed as root, the layout is attached to this FrameLayout and the call
        // returns this.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, this);
        initViews();
    }

    private void initViews() {
        arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);


        // The header is measured before any layout pass so that headerHeight holds a real height
        // to use as the pull threshold.
        measureView(headerView);//这样可以防止测量的时候，0的高度被丢掉
        headerHeight = headerView.getMeasuredHeight();
        visibleHeight = 0;
        headerView.invalidate();


        // The arrow rotates about its own centre, and fillAfter keeps it turned after the
        // animation ends until clearAnimation is called.
        flipUpAnimation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        state = STATE_DONE_ALT;

    }


    /**
     * 预先测量view，以便取得其测量高度
     *
     * @param param 要测量的view
     */
    protected void measureView(View param) {
        ViewGroup.LayoutParams lp = param.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        int width, height;
        // A parent spec of 0 means unspecified with size 0, so a match_parent or wrap_content
        // width gives an unspecified spec, while a fixed width stays exact.
        width = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        height = lp.height;
        int measureSpecHeight;
        // Only a positive fixed height is measured exactly; wrap_content, match_parent or 0 let
        // the view report its natural content height.
        if (height > 0) {
            measureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        param.measure(width, measureSpecHeight);
    }

    public boolean handleTouch(MotionEvent ev, boolean atTop) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down of a gesture is recorded; later downs keep the start point
                // until onRelease clears it.
                if (atTop && !touchRecorded) { // 如果在顶部开始拉动的情况下
                    touchRecorded = true;//开始拖动--既要记录现在Y轴上的位置
                    touchDownY = (int) ev.getY();
                    Log.d(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();//设置头部刷新状态
                break;
            case MotionEvent.ACTION_MOVE:
                int totalY = (int) ev.getY();
                // If the content reaches the top partway through a drag, the distance is counted
                // from that point.
                if (!touchRecorded && atTop) {// 当前touch状态没有进入到下拉刷新状态。
                    Log.d(TAG, "在move时候记录下位置");
                    touchRecorded = true;
                    touchDownY = totalY;//记录下拉的位置
                }
                if (state != STATE_REFRESHING && touchRecorded && state != STATE_UNUSED) {
                    if (state == STATE_RELEASE) {//在松开刷新状态
                        // The drag is divided by three, using integer division. With headerHeight
                        // 60, a drag of 150 px gives 50, which is below 60, so release falls back
                        // to pull. A drag of 180 px gives 60, which stays in release.
                        if (((totalY - touchDownY) / 3 < headerHeight) &&
                                (totalY - touchDownY > 0)) {
                            // 由松开刷新状态转变到拉动刷新
                            state = STATE_PULL;
                            updateHeaderView();
                            Log.d(TAG, "由松开刷新状态转变到下拉刷新状态");
                        } else if (totalY - touchDownY <= 0) {
                            //由松开刷新状态转变到done状态
                            state = STATE_DONE;
                            updateHeaderView();
                            Log.d(TAG, "由松开刷新状态转变到done状态");
                        }

                    }
                    // The three checks run one after another within the same event, so a state set
                    // by an earlier block is checked again by the later ones.
                    if (state == STATE_PULL) { // 由done或者下拉刷新状态转变到松开刷新
                        if ((totalY - touchDownY) / 3 >= headerHeight) {
                            state = STATE_RELEASE;//变成松开刷新状态
                            // This makes a later fall back to pull play the flip-down animation.
                            flipPending = true;
                            updateHeaderView();
                            Log.d(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        } else if (totalY - touchDownY <= 0) {//说明往反方向滑了。
                            // 由done或者下拉刷新状态转变到done状态
                            state = STATE_DONE;
                            updateHeaderView();
                            Log.d(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }
                    // Any downward drag turns done into pull. Because the pull check has already
                    // run, release can be reached only on the next move.
                    if (state == STATE_DONE) {// 由done
                        if (totalY - touchDownY > 0) {
                            state = STATE_PULL;// 到下拉刷新状态。
                            updateHeaderView();
                        }

                    }
                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        // For example, 90 px of drag shows 30 px of header. In done, visibleHeight
                        // stays at the 0 set by updateHeaderView.
                        visibleHeight = (totalY - touchDownY) / 3;
                    }
                }
                break;
        }
        // Always returns false, so the caller goes on handling the event itself.
        return false;
    }

    protected void onRelease() {
        if (state != STATE_REFRESHING && state != STATE_UNUSED) {
            int oldState = state;
            // Pull collapses to done, so the release check below does not run for it.
            if (state == STATE_PULL) {// 只有在下拉刷新状态
                state = STATE_DONE;
                updateHeaderView();
                Log.d(TAG, "由下拉刷新状态，到done状态");
            }
            if (state == STATE_RELEASE) {// 在松开刷新状态
                state = STATE_REFRESHING;//刷新数据状态。
                updateHeaderView();
                // The header switches to refreshing before the listener is called, so the callback
                // sees the refreshing state.
                notifyRefresh();
                Log.d(TAG, "由松开刷新状态，到done状态");
            }
        }
        // These are reset in every state, so the next gesture records a fresh start point.
        touchRecorded = false;
        flipPending = false;
    }

    /**
     * 更改header的状态并且根据header的状态完成对应的显示工作
     */

    protected void updateHeaderView() {
        switch (state) {
            case STATE_DONE:
                // Done also hides the progress bar and shows the completed icon, but leaves the
                // arrow visible.
                visibleHeight = 0;
                progressBar.setVisibility(GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                Log.d(TAG, "当前状态，done");

                break;
            case STATE_PULL:
                arrowImageView.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(VISIBLE);
                // Both branches set the same text; only a drop back from release plays the
                // flip-down animation.
                if(flipPending){
                    flipPending = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(flipDownAnimation);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                Log.d(TAG, "当前状态，下拉刷新");
                break;
            case STATE_RELEASE:
                arrowImageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(flipUpAnimation);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                Log.d(TAG, "当前状态，松开刷新");
                break;
            case STATE_REFRESHING:
                // While refreshing, the whole header stays shown.
                visibleHeight = headerHeight;
                progressBar.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();//清除动画
                arrowImageView.setVisibility(GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                Log.d(TAG, "当前状态,正在刷新...");
                break;
        }
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        // Nothing happens when the header is already done, so the update time is stamped only when
        // a refresh or drag actually ends.
        if (state != STATE_DONE) {
            state = STATE_DONE;
            // The time is formatted with Date.toLocaleString in the device's default locale.
            lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
            updateHeaderView();
        }
    }


    public interface OnRefreshListener {

        void onRefresh();
    }

}
