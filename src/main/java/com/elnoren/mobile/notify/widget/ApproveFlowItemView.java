/*
 * Shows one approval step as a padded text line: the step's name, then the approved label when
 * status is 1 and the pending label for any other status.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.notify.bean.ApproveFlow;

/**
 * One step of an approval: who approves and whether it is done.
 */
public class ApproveFlowItemView extends TextView {
    public ApproveFlowItemView(Context context) {
        super(context);
        setPadding(32, 12, 32, 12);
    }

    public void setApproveFlow(ApproveFlow flow) {
        setText(flow.getName() + (flow.getStatus() == 1 ? "  已审批" : "  待审批"));
    }
}
