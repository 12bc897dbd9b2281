/*
 * Shows a profile's invite code and QR code; the setters must be called before show. onCreate
 * wires the edit button once. onStart runs on every show and applies the editable flag and the
 * profile's showQrcode switch, so changes made between shows appear on the next show. A tap on
 * edit dismisses the dialog and then calls the listener, if one is set.
 */
package com.elnoren.mobile.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.ui.QrcodeView;

/**
 * The user's invite code with its QR code; when editable, a button leads to the profile.
 */
public class QrcodeDialog extends Dialog {

    public interface QrcodeDialogListener {
        void onQrcodeDialogAction();
    }

    /**
     * false by default, so the edit button is hidden unless setEditable(true) was called.
     */
    private boolean editable;
    private QrcodeDialogListener listener;
    /**
     * Must be set before show, because onStart reads it without a null check.
     */
    private UserProfile userProfile;

    public QrcodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode);
        View edit = findViewById(R.id.btnEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener acts with the
                // dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onQrcodeDialogAction();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        findViewById(R.id.btnEdit).setVisibility(editable ? View.VISIBLE : View.GONE);
        // Only 1 shows the code and the QR view; any other value shows the off text and hides the
        // QR view.
        boolean shown = userProfile.getShowQrcode() == 1;
        ((TextView) findViewById(R.id.tvInviteCode)).setText(shown
                ? getContext().getString(R.string.me_invite_code, userProfile.getInviteCode())
                : getContext().getString(R.string.me_qrcode_off));
        QrcodeView qrcodeView = findViewById(R.id.qrcodeView);
        qrcodeView.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            // The QR view is filled only when it is visible.
            qrcodeView.settingQrcodeView(userProfile);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(QrcodeDialogListener listener) {
        this.listener = listener;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
