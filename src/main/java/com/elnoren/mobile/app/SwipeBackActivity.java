/*
 * Adds left-edge swipe-to-go-back to an activity through BGASwipeBackHelper, with the activity
 * serving as the helper's delegate. The helper must be built and configured before super.onCreate
 * runs. Back presses and completed swipes then both go through the helper's backward calls.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

public class SwipeBackActivity extends AppBaseActivity implements BGASwipeBackHelper.Delegate {

    protected BGASwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 在 super.onCreate(savedInstanceState) 之前调用该方法
        initSwipeBack();
        super.onCreate(savedInstanceState);
    }

    private void initSwipeBack() {
        swipeBackHelper = new BGASwipeBackHelper(this, this);

        // 配置滑动返回
        swipeBackHelper.setSwipeBackEnable(true);
        swipeBackHelper.setIsOnlyTrackingLeftEdge(true);
        swipeBackHelper.setIsWeChatStyle(false);
        swipeBackHelper.setShadowResId(R.drawable.shadow_bg);
        swipeBackHelper.setIsNeedShowShadow(true);
        swipeBackHelper.setIsShadowAlphaGradient(true);
        // A drag past roughly 30 percent of the width completes the back navigation; a shorter
        // drag is cancelled.
        swipeBackHelper.setSwipeBackThreshold(0.3f);
        swipeBackHelper.setIsNavigationBarOverlap(false);
    }

    @Override
    public void onSwipeBackLayoutExecuted() {
        swipeBackHelper.swipeBackward();
    }

    @Override
    public void onBackPressed() {
        // A back press is ignored while a swipe is in progress, so a press mid-drag does not start
        // a second exit.
        if (swipeBackHelper.isSliding()) {
            return;
        }
        swipeBackHelper.backward();
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

}
