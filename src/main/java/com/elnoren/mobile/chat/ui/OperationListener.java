/*
 * Implemented by the host of the panels; smiles arrive wrapped in a SmileUtils.SmileListener and
 * stored expressions as an ExpressionInfo.
 */
package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * 聊天与编辑器底部面板的回调：附件面板上点了一项（id 是该项的字符串资源 id），以及表情面板的输入。
 */
public interface OperationListener {
    void onOperationSelected(int id);

    boolean onTextInput(CharSequence text);

    void onExpressionDelete();

    void onExpressionSetting();

    void onSmileSelected(SmileUtils.SmileListener smileListener);

    void onExpressionSelected(ExpressionInfo info);
}
