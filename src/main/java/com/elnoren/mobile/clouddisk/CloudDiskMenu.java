/*
 * Shows a list dialog of file sources and forwards the tapped entry to a CloudDiskActionListener.
 * Set mode, cancelable and callback before show(), because show() reads them when it builds the
 * dialog.
 */
package com.elnoren.mobile.clouddisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 文件来源菜单：云盘、云盘网页、本机文件（mode 1 三项都有，其余只有云盘）。
 */
public class CloudDiskMenu {
    private final Context context;
    private final View anchorRoot;
    private boolean cancelable = true;
    private int mode;
    private CloudDiskActionListener callback;

    public CloudDiskMenu(Context context, View anchorRoot) {
        this.context = context;
        this.anchorRoot = anchorRoot;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCallback(CloudDiskActionListener callback) {
        this.callback = callback;
    }

    public AlertDialog show() {
        // Mode 1 gives three entries. Any other mode, including the default 0, gives only the
        // first, so taps then always report index 0.
        String[] items = mode == 1 ? new String[]{"云盘", "云盘网页", "本机文件"} : new String[]{"云盘"};
        return new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, a tap only closes the dialog.
                        if (callback == null) {
                            return;
                        }
                        if (which == 0) {
                            callback.onOpenCloudDisk();
                        } else if (which == 1) {
                            callback.onOpenCloudWebPage();
                        } else {
                            callback.onOpenFileManager();
                        }
                    }
                })
                .show();
    }
}
