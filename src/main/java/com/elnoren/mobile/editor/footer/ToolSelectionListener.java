/*
 * Adds a tool-selection callback with an int tool code to OperationListener.
 */
package com.elnoren.mobile.editor.footer;

import com.elnoren.mobile.chat.ui.OperationListener;

public interface ToolSelectionListener extends OperationListener {
    void onToolSelected(int tool);
}
