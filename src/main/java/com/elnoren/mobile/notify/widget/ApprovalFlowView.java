/*
 * Rebuilds an approval-process section from a list of ApproveFlow entries: a grey 8dp divider
 * strip, a header text, then one ApproveFlowItemView per entry in list order. Each call to
 * setApproveFlows discards the previous children first, so it can be called again whenever the
 * flow list changes.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.core.util.DimenUtils;

import java.util.List;

/**
 * 审批流程View
 *
 */
public class ApprovalFlowView extends LinearLayout {
    public ApprovalFlowView(Context context) {
        super(context);
    }

    public ApprovalFlowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApproveFlows(List<ApproveFlow> approveFlows){
        //初始化
        removeAllViews();
        if (approveFlows != null) {
            //设置margin
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(getContext(),8));
            View divider = new View(getContext());
            divider.setBackgroundColor(0xFFF0EFF5);
            divider.setPadding(0, DimenUtils.dp2px(getContext(), 20), 0, DimenUtils.dp2px(getContext(), 10));
            addView(divider, params);
            //初始化
            ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(getContext());
            textView.setText(R.string.approval_process);
            textView.setTextSize(15);
            textView.setTextColor(0xFF333333);
            textView.setPadding(DimenUtils.dp2px(getContext(), 15), DimenUtils.dp2px(getContext(), 20), DimenUtils.dp2px(getContext(), 15), DimenUtils.dp2px(getContext(), 10));
            addView(textView, textParams);
            // Rows use the header's match-parent, wrap-content params and get 12dp side padding;
            // an empty list shows only the divider and header.
            for (int i = 0; i < approveFlows.size(); i++) {
                ApproveFlow approveFlow = approveFlows.get(i);
                ApproveFlowItemView approveFlowItemView = new ApproveFlowItemView(getContext());
                approveFlowItemView.setApproveFlow(approveFlow);
                approveFlowItemView.setPadding(DimenUtils.dp2px(getContext(), 12), 0, DimenUtils.dp2px(getContext(), 12), 0);
                addView(approveFlowItemView, textParams);
            }
        }
        // Requested even when nothing was added, so a view cleared to empty is laid out again.
        requestLayout();
    }
}
